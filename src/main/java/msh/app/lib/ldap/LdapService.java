/*
 * Connects to the configured directory through JNDI, lists users or groups, finds a member's
 * groups and checks that the configured account can bind. The connection environment is built once
 * from the settings and reused until setSettings receives different settings. Every operation
 * opens a fresh context through openDirContext and closes it afterwards. Search results become
 * user or group entries by mapping each returned server attribute back to logical names through
 * the schema.
 */
package msh.app.lib.ldap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;
import msh.app.lib.ldap.iface.ILdapEntry;
import msh.app.lib.ldap.iface.ILdapService;
import msh.app.lib.ldap.iface.ILdapSettings;
import msh.app.lib.ldap.scheme.LdapSchema;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

@Slf4j
public class LdapService implements ILdapService {

	/**
	 * JNDI initial-context factory for LDAP from the JDK.
	 */
	private final String CONTENT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	protected ILdapSettings settings = null;

	/**
	 * Cached connection environment; null means it must be rebuilt from the settings before the
	 * next connection.
	 */
	private Properties dirContextEnv;

	@Override
	public void setSettings(ILdapSettings settings) {
		// Equal settings keep the cached environment; any change, including null, clears it.
		if ((settings != null) && (settings.equals(this.settings))) {
			return;
		}

		this.settings = settings;
		dirContextEnv = null;
	}

	/**
	 * Fills the environment only when no cached one exists, so setSettings must have supplied
	 * settings first, and later calls reuse the result.
	 */
	private void makeSureEnvPropertiesForDirContextExists(IContext ctx) throws NamingException {
		if (dirContextEnv != null) {
			return;
		}
		dirContextEnv = new Properties();
		dirContextEnv.put("java.naming.factory.initial", CONTENT_FACTORY);
		dirContextEnv.put("java.naming.provider.url", String.format("ldap://%s:%d", settings.getServerName(), settings.getPort()));
		// Makes objectGUID values arrive as byte arrays, which fetch turns into hex text.
		dirContextEnv.put("java.naming.ldap.attributes.binary", "objectGUID");
		dirContextEnv.put("java.naming.referral", "follow");

		if (settings.getEncryptionType() != LdapProtocolType.LDAP) {
			String protocol = "ssl";
			if (settings.getEncryptionType() == LdapProtocolType.TLS) {
				protocol = "tls";
			}
			dirContextEnv.put("java.naming.security.protocol", protocol);
		}

		log.info(String.format("Trying to locate LDAP server: '%s:%d'", settings.getServerName(), settings.getPort()));
		log.info(String.format("Using protocol: '%s'", settings.getEncryptionType().toString()));

		// Anonymous connections bind with no authentication and an empty principal and
		// credentials; otherwise a simple bind uses the admin DN and password.
		if (settings.isAnonymousConnection()) {
			log.info("Anonymous connection.");
			dirContextEnv.put("java.naming.security.authentication", "none");
			dirContextEnv.put("java.naming.security.principal", "");
			dirContextEnv.put("java.naming.security.credentials", "");	
		} else {
			log.info(String.format("Authenticated connection: %s", settings.getAdminDN()));
			dirContextEnv.put("java.naming.security.authentication", "simple");
			dirContextEnv.put("java.naming.security.principal", settings.getAdminDN());
			dirContextEnv.put("java.naming.security.credentials", settings.getPassword());
		}
	}

	/**
	 * Opens a context; for TLS the connection is secured by StartTLS before the bind, which reading
	 * the root entry then makes happen. Ldap opens its contexts here too.
	 */
	static DirContext openDirContext(Properties dirContextEnv, LdapProtocolType encryptionType) throws NamingException {
		if (encryptionType != LdapProtocolType.TLS) {
			return new InitialDirContext(dirContextEnv);
		}
		// The plain connection is opened without credentials or a protocol setting, so nothing is
		// sent before StartTLS. The saved credentials are put back only after negotiation.
		String[] securityKeys = {Context.SECURITY_AUTHENTICATION, Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS};
		Properties env = new Properties();
		env.putAll(dirContextEnv);
		env.remove(Context.SECURITY_PROTOCOL);
		for (String key : securityKeys) {
			env.remove(key);
		}
		env.put(Context.SECURITY_AUTHENTICATION, "none");
		LdapContext ldapContext = new InitialLdapContext(env, null);
		try {
			StartTlsResponse tls = (StartTlsResponse) ldapContext.extendedOperation(new StartTlsRequest());
			tls.negotiate();
			for (String key : securityKeys) {
				Object value = dirContextEnv.get(key);
				if (value != null) {
					ldapContext.addToEnvironment(key, value);
				}
			}
			ldapContext.getAttributes("", new String[0]);
			return ldapContext;
		} catch (NamingException | IOException | RuntimeException ex) {
			try {
				ldapContext.close();
			} catch (NamingException closeEx) {
				log.warn(closeEx.getMessage());
			}
			// Callers only need to catch NamingException: after the context is closed, other
			// failures are wrapped with the original as the root cause.
			if (ex instanceof NamingException namingException) {
				throw namingException;
			}
			NamingException ne = new NamingException(ex.getMessage());
			ne.setRootCause(ex);
			throw ne;
		}
	}

	@Override
	public List<ILdapEntry> fetch(final IContext context, LdapEntryType type, boolean yield) {
		// Lists entries of the given type with the filter chosen from the schema and directory
		// type.
		final String searchQuery = LdapFactory.getSearchQuery(settings.getSchema(), settings.getType(), type);
		return fetch(context, type, searchQuery, yield);
	}

	/**
	 * Searches the subtree under the base DN. With yield set, each entry goes to processEntry and
	 * the returned list stays empty; otherwise entries are collected. A NamingException is logged
	 * and ends the search, so the list may be empty or partial.
	 */
	private List<ILdapEntry> fetch(IContext context, LdapEntryType type, String searchQuery, boolean yield) {
		final List<ILdapEntry> results = new ArrayList<>();
		final LdapSchema schema = settings.getSchema();
		try {
			makeSureEnvPropertiesForDirContextExists(context);
			DirContext dirContext = null;
			try {
				dirContext = openDirContext(dirContextEnv, settings.getEncryptionType());
				String dn = settings.getBaseDN();
				SearchControls searchControls = new SearchControls();

				// Requests only the server attributes named in the schema, each once even when
				// several logical names map to it.
				Set<String> returnAttributesSet = new HashSet<String>();
				ILdapAttributes schemaAttributes = schema.getAttributes();
				Set<String> schemaAttributesIds = schemaAttributes.getIds(); 
				schemaAttributesIds.forEach(id -> {
					final Optional<ILdapAttribute> ldapAttribute = schemaAttributes.get(id);
					if (ldapAttribute.isPresent() && !returnAttributesSet.contains(ldapAttribute.get().getFirstValue())) {
						returnAttributesSet.add(ldapAttribute.get().getFirstValue());
					}
				});

				String[] returnAttributes = returnAttributesSet.toArray(new String[0]);
				searchControls.setReturningAttributes(returnAttributes);
				searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

				log.info(String.format("Base DN: %s", dn));
				log.info(String.format("Search query: %s", searchQuery));
				log.info(String.format("Return attributes: %s", StringHelper.toString(returnAttributes, ", ")));

				NamingEnumeration<SearchResult> searchResult = dirContext.search(dn, searchQuery, searchControls);
				while (searchResult.hasMore()) {
					// Any type other than USER, including UNKNOWN, builds a group entry.
					ILdapEntry entry = type == LdapEntryType.USER ? new LdapEntryUser() : new LdapEntryGroup();
					SearchResult sr = searchResult.next();
					Attributes entryAttributes = sr.getAttributes();
					NamingEnumeration<? extends Attribute> all = entryAttributes.getAll();
					while (all.hasMore()) {
						final Attribute attribute = all.next();
						NamingEnumeration<?> attributeValues = attribute.getAll();
						while (attributeValues.hasMore()) {
							Object obj = attributeValues.next();
							String value = null;
							// Non-string values are taken as byte arrays and rendered as hex text.
							if (obj instanceof String) {
								value = (String) obj;
							} else {
								byte[] buf = (byte[]) obj;
								value = convertToByteString(buf);
							}

							// Each value is stored under every logical name mapped to the server
							// attribute, so an Active Directory mail value becomes both Mail and
							// DeliveryAddress. Attributes the schema does not map are dropped.
							final Set<String> attributeIdSet = LdapFactory.getAttributeNameFromValue(settings.getSchema(), attribute.getID());
							final String finalValue = value;
							attributeIdSet.forEach(id -> {
								ILdapAttribute ldapAttribute = new LdapAttribute(id, finalValue);
								entry.addAttribute(ldapAttribute);
							});
						}
					}

					if (yield) {
						processEntry(entry);
					} else {
						results.add(entry);
					}
				}
			} finally {
				if (dirContext != null) {
					try {
						dirContext.close();
					} catch (Exception ex) {
						log.warn(ex.getMessage());
					}
				}
			}
		} catch (NamingException ex) {
			log.error(ex.getMessage(), ex);
		}

		return results;
	}

	@Override
	public List<ILdapEntry> fetchGroupsByMember(final IContext context, final ILdapEntry member) {
		// The member's own attributes decide the filter, so it needs DistinguishedName for Active
		// Directory or DeliveryAddress for Zimbra.
		final String searchQuery = LdapFactory.getGroupsSearchQuery(settings.getSchema(), settings.getType(), LdapEntryType.GROUP, member);
		return fetch(context, LdapEntryType.GROUP, searchQuery, false);
	}

	// Called for each entry instead of collecting it when fetching with yield
	protected void processEntry(ILdapEntry entry) {}

	/**
	 * Signals failure by throwing a RuntimeException with the same message whether the bind, the
	 * search or an empty result failed; it returns normally on success.
	 */
	@Override
	public void authenticate(IContext ctx) {
		DirContext dirContext = null;
		try {
			makeSureEnvPropertiesForDirContextExists(ctx);
			dirContext = openDirContext(dirContextEnv, settings.getEncryptionType());
			SearchControls searchControls = new SearchControls();
			// Object scope reads only the base DN entry itself.
			searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
			// Succeeds only if the configured account can bind and read the base DN; bind failures
			// surface as the same exception.
			NamingEnumeration<SearchResult> results = dirContext.search(settings.getBaseDN(), "(objectClass=*)", searchControls);
			boolean hasMore = results.hasMore();
			if (!hasMore) {
				throw new RuntimeException("Authentication failure.");
			}
		} catch (NamingException e) {
			throw new RuntimeException("Authentication failure.");
		} finally {
			if (dirContext != null) {
				try {
					dirContext.close();
				} catch (NamingException e) {
				}
			}
		}
	}

	// Renders binary values as backslash-prefixed two-digit hex bytes
	private String convertToByteString(byte[] objectGUID) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < objectGUID.length; i++) {
			// Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as ff.
			int value = objectGUID[i] & 0xFF;
			String transformed = prefixZeros(value);
			// Each byte becomes a backslash and two hex digits, so bytes 10 and 255 give \0a\ff.
			result.append("\\");
			result.append(transformed);
		}
		return result.toString();
	}

	private String prefixZeros(int value) {
		// Values up to 15 get a leading zero so every byte prints as two lowercase digits; for
		// example 10 gives 0a.
		if (value <= 0xF) {
			StringBuilder sb = new StringBuilder("0");
			sb.append(Integer.toHexString(value));
			return sb.toString();
		} else {
			return Integer.toHexString(value);
		}
	}
}
