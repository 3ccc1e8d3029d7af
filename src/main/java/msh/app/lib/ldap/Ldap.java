/*
 * Runs LDAP searches through JNDI. The schema's display names are translated to directory
 * attribute names, and each matching entry's values are collected as name/value pairs keyed by an
 * id attribute. fetchByEmail, fetchById and fetchByDN each build an equality filter from one
 * schema attribute and an escaped value, then call fetch. fetch opens a directory context,
 * searches the subtree under the base DN and stores pairs into results through fetchEntry.
 * Connection properties are built once from the settings and reused until setSettings receives
 * different settings; authenticate only opens and closes a context to check them.
 */
package msh.app.lib.ldap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.ldap.iface.ILdap;
import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapSettings;
import msh.lib.base.KeyValuePair;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

@Deprecated
@Slf4j
public class Ldap 
  implements ILdap
{
  
  /**
   * JNDI factory class used as the initial context factory for every connection.
   */
  private final String CONTENT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
  /**
   * Replaced at the start of each fetch, so it holds only the last search; it stays null until the
   * first fetch runs.
   */
  private LdapResults results = null;
  private ILdapSettings settings = null;
  /**
   * Cached JNDI environment; null means it must be rebuilt from the settings, which setSettings
   * forces when the settings change.
   */
  private Properties dirContextEnv;

  /**
   * Builds the environment only once and needs the settings to be set, since every property is
   * read from them.
   */
  private void makeSureEnvPropertiesForDirContextExists(
    final IContext ctx
  ) throws NamingException {
		
    if (this.dirContextEnv != null) {
      return;
    }
  
    this.dirContextEnv = new Properties();
    this.dirContextEnv.put(
      Context.INITIAL_CONTEXT_FACTORY, 
      CONTENT_FACTORY
    );
		
    this.dirContextEnv.put(Context.PROVIDER_URL, 
      String.format("ldap://%s:%d", 
        this.settings.getServerName(),
        this.settings.getPort()));
    
    // binary object guid
    this.dirContextEnv.put("java.naming.ldap.attributes.binary", "objectGUID");

    // Referral
    this.dirContextEnv.put(Context.REFERRAL, "follow");

    // encryption type
    if (this.settings.getEncryptionType() != LdapProtocolType.LDAP) {
      // Plain LDAP sets no security protocol; TLS sets 'tls', and any other non-LDAP type sets
      // 'ssl'.
      String protocol = "ssl";
      if (settings.getEncryptionType() == LdapProtocolType.TLS) {
        protocol = "tls";
      }
      this.dirContextEnv.put(Context.SECURITY_PROTOCOL, protocol);
    }
	
    // debug		
    log.info(
      String.format("Trying to locate LDAP server: '%s:%d'", 
        settings.getServerName(),
        settings.getPort()
      )
    );
    log.info(
      String.format("Using protocol: '%s'", 
        settings.getEncryptionType().toString()
      )
    );

    // anonymous login
    if (this.settings.isAnonymousConnection() == true) {			
      log.info("Anonymous connection.");
      // Anonymous connections return here, so no principal or password goes into the environment.
      this.dirContextEnv.put(Context.SECURITY_AUTHENTICATION, "none");
      return;
    }
		
    // credentials provided by setings
    this.dirContextEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
    // Simple bind using the admin DN and password from the settings.
    this.dirContextEnv.put(Context.SECURITY_PRINCIPAL, 
      this.settings.getAdminDN());
    this.dirContextEnv.put(Context.SECURITY_CREDENTIALS, 
      this.settings.getPassword());		

    // debug		
    log.info(String.format("Authenticated connection: %s", settings.getAdminDN()));
  }

  // escapes special characters of a value placed into a search filter
  private static String escapeFilterValue(
    final String value
  ) {
    // Escapes the characters that LDAP filters treat as special into \hh form; for example a*(b)
    // becomes a\2a\28b\29, and null stays null.
    if (value == null) {
      return null;
    }
    final StringBuilder sb = new StringBuilder();
    for (final char c : value.toCharArray()) {
      switch (c) {
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // escapes a search filter value, keeping "\hh" sequences of binary values
  private static String escapeEncodedFilterValue(
    final String value
  ) {
    // Used for ids, which may be binary GUIDs already written as \hh sequences by
    // convertToByteString.
    if (value == null) {
      return null;
    }
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      final char c = value.charAt(i);
      // A backslash followed by two hex digits is kept, and the digits then pass through unchanged
      // because they are not special; so \0a\ff stays as it is, while a lone \x becomes \5cx.
      if (c == '\\'
        && i + 2 < value.length()
        && Character.digit(value.charAt(i + 1), 16) >= 0
        && Character.digit(value.charAt(i + 2), 16) >= 0) {
        sb.append(c);
        continue;
      }
      sb.append(escapeFilterValue(String.valueOf(c)));
    }
    return sb.toString();
  }

  /**
   * Searches on the schema's DeliveryAddress attribute and keys results by the Id attribute. For
   * example, DeliveryAddress first value mail with email a*b@x gives the filter (mail=a\2ab@x).
   */
  public void fetchByEmail(
    final IContext ctx,
    final String email, 
    final String[] returnAttributes
  ) {
		
    final var ldapAttributes = this.settings
      .getSchema()
      .getAttributes();
    
    final var deliveryAddress = ldapAttributes
      .get("DeliveryAddress");
    
    final var id = ldapAttributes.get("Id");

    // When the schema lacks either attribute, no search runs and results keep whatever the
    // previous fetch left.
    if (deliveryAddress.isEmpty() || id.isEmpty()) {
      log.info("Cannot retrieve 'DeliveryAddress' or 'Id' from selected schema.");
      return;
    }
				
    this.fetch(
      ctx,
      String.format("(%s=%s)", 
        deliveryAddress.get().getFirstValue(), escapeFilterValue(email)), 
      returnAttributes,
      id.get().getFirstValue()
    );
  }
  
  /**
   * Uses the schema's Id attribute both as the filter attribute and as the result key.
   */
  public void fetchById(
    final IContext ctx,
    final String id, 
    final String[] returnAttributes
  ) {
    
    final var ldapSchema = this.settings
      .getSchema();

    // Without an Id attribute only a log line is written, and results are left unchanged.
    ldapSchema.getAttributes()
      .get("Id")
      .ifPresentOrElse(
        ldapAttribute -> {
          this.fetch(
            ctx,
            String.format("(%s=%s)", ldapAttribute.getFirstValue(), 
              escapeEncodedFilterValue(id)),
            returnAttributes,
            ldapAttribute.getFirstValue()
          );
        }, 
        () -> {
          log.info("Cannot retrieve 'Id' from selected schema.");
      }
    );    
  }

  
  /**
   * Backslashes in the DN are escaped as well, so cn=a\,b is searched as cn=a\5c,b.
   */
  public void fetchByDN(
    final IContext ctx,
    final String dn, 
    final String[] returnAttributes
  ) {
		
    final var ldapSchema = this.settings
      .getSchema();

    ldapSchema.getAttributes()
      .get("DistinguishedName")
      .ifPresentOrElse(
        ldapAttribute -> {
          this.fetch(
            ctx,
            String.format("(%s=%s)", ldapAttribute.getFirstValue(), 
              escapeFilterValue(dn)),
            returnAttributes,
            ldapAttribute.getFirstValue()
          );
        }, 
        () -> {
         log.info("Cannot retrieve 'DistinguishedName' from selected schema.");
      });    
  }
	
  /**
   * Never throws: connection failures are logged as warnings and any other exception as an error.
   * Requested display names that the schema cannot map are dropped from the search.
   */
  public void fetch(
    final IContext ctx,
    final String searchQuery,
    final String[] returnAttributesDisplayName,
    final String keyDisplayName
  ) {
    try {      
      this.results = new LdapResults();
      final var schema = this.settings.getSchema();      
      // If the schema has an attribute under keyDisplayName, its first value is the key's
      // directory name; otherwise the given name is used as it is.
      final String key = schema
        .getAttributes()
        .get(keyDisplayName)
        .map(ILdapAttribute::getFirstValue)
        .orElse(keyDisplayName);
			
      final Map<String, String> mapDisplayName2Name = new HashMap<>();      
      // Each display name is looked up first as an attribute name, then as a query name; names
      // that neither lookup finds are not requested.
      for (final String attrDisplayName : returnAttributesDisplayName) {
        String attrName = schema.getAttributeNameByValue(attrDisplayName);
        if (Objects.isNull(attrName) == true) {
          attrName = schema.getQueryNameByValue(attrDisplayName);
        }
        if (Objects.isNull(attrName) == false) {
          mapDisplayName2Name.put(attrDisplayName, attrName);
        }        
      }
						
      this.makeSureEnvPropertiesForDirContextExists(ctx);
      DirContext dirContext = null;
      try {
        dirContext = LdapService.openDirContext(this.dirContextEnv, this.settings.getEncryptionType());
        final String dn = this.settings.getBaseDN();
        final var ctrls = new SearchControls();
        
        // The directory returns only these attributes; an entry whose result lacks the key
        // attribute is skipped below.
        final String[] returnAttributes = mapDisplayName2Name.values()
          .toArray(new String[0]);
        
        ctrls.setReturningAttributes(returnAttributes);
        // Searches the base DN entry and every level beneath it.
        ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        log.info(String.format("Base DN: %s", dn));
        log.info(String.format("Search query: %s", searchQuery));
        log.info(String.format("Return attributes: %s", 
          StringHelper.toString(returnAttributes, ", "))
        );
        
        final NamingEnumeration<SearchResult> searchResult = dirContext.search(
          dn, 
          searchQuery, 
          ctrls
        );
				
        while (searchResult.hasMore()) {
          final SearchResult sr = searchResult.next();
          final String [] ids = this.getAttributes(sr, key);
						
          if (ids == null) {
            continue;
          }
						
          // A multi-valued key gives one results entry per key value, each with the same pairs.
          for (final String id : ids) {
							
            final List<KeyValuePair> subresults = new ArrayList<>();
            for (int index = 0; index < returnAttributes.length; index++) {
              // The pair key comes from the same two schema lookups applied to the directory
              // attribute name, and is null if both lookups fail.
              String attributeDisplayName = schema
                .getAttributeNameByValue(returnAttributes[index]);
              if (attributeDisplayName == null) {
                attributeDisplayName = schema
                  .getQueryNameByValue(returnAttributes[index]);
              }
          
              final var attrValues = this.getAttributes(sr, 
                returnAttributes[index]);
              // An attribute missing from this entry adds no pairs; a multi-valued attribute adds
              // one pair per value.
              if (attrValues == null) { 
                continue;
              }
              for (final String attrVal : attrValues) {
                subresults.add(new KeyValuePair(attributeDisplayName, attrVal));
              }						
            }
							
            this.fetchEntry(id, subresults);
          }
        }
				
      } 
			finally {
        // Errors on close are only logged, so they do not replace the search outcome.
        if (dirContext != null) {
          try {
							dirContext.close();
          }
          catch (Exception ex) {
            log.warn(ex.getMessage());
          }
        }				
      }
    } 
    catch (CommunicationException ex) {				
      // Caught before the generic handler so the explanation and root cause are logged instead of
      // a stack trace.
      log.warn(String.format("Failed connecting to LDAP server. %s", ex.getMessage()));
      log.warn(String.format("URL: %s", ex.getExplanation()));
      final Throwable rootCause = ex.getRootCause();
      if (rootCause != null) {
        log.warn(String.format("Cause: %s", rootCause.getMessage()));
      }
    } 
		catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    }		
  }
	
  /**
   * Passes one id's pairs to results; a subclass can override this to receive each entry as it is
   * read.
   */
  protected void fetchEntry(
    final String id, 
    final List<KeyValuePair> result
  ) {			
    this.results.put(id, result);
  }

  /**
   * Returns null when the result has no attributes or lacks this one. Values that cannot be read
   * are skipped, strings are kept, and any other value is treated as a byte array and turned into
   * \hh text.
   */
  private String[] getAttributes(
    final SearchResult sr, 
    final String attr
  ) {
		
    final Attributes attributes = sr.getAttributes();
    if (attributes == null) {
      return null;
    }
		
    final Attribute attribute = attributes.get(attr);
    if (attribute == null) {
      return null;
    }
		
    final List<String> list = new ArrayList<>();
    for (int index = 0; index < attribute.size(); index++) {
      final Object obj = this.safeGetAttribute(index, attribute);
      if (obj == null) {
        continue;
      }
      if (obj instanceof String) {
        list.add((String)obj);
      } 
      else {
        final byte[] buf = (byte[]) obj;
        final String objectGuid = this.convertToByteString(buf);
        list.add(objectGuid);
      }
    }
		
    return list.toArray(new String[0]);
  }
	
  private Object safeGetAttribute(
    final int index, 
    final Attribute attribute
  ) {
    try {
      return attribute.get(index);
    } 
    catch (NamingException e) {
      return null;
    }
  }
	
  private String convertToByteString(
    final byte [] objectGUID
  ) {
    final StringBuilder result = new StringBuilder();
    for (int i=0; i<objectGUID.length; i++) {				
      // The mask turns a signed byte into 0 to 255, so byte -1 becomes ff; bytes {0x0A, 0xFF} give
      // \0a\ff.
      final String transformed = this.prefixZeros((int)objectGUID[i] & 0xFF);				
      result.append("\\");
      result.append(transformed);			
    }		
    return result.toString();
  }

  private String prefixZeros(
    final int value
  ) {
    // Pads to two hex digits: 0 gives 00 and 15 gives 0f, while 16 and above already have two.
    if (value <= 0xF) {
      final StringBuilder sb = new StringBuilder("0");
      sb.append(Integer.toHexString(value));	
      return sb.toString();				
    } 
    else {
      return Integer.toHexString(value);				
    }
  }
  
  public LdapResults getResult() {
    return this.results;
  }
  
  public void setSettings(
    final IContext ctx,
    final ILdapSettings input
  ) {
    // Equal settings keep the cached environment; otherwise it is cleared so the next connection
    // rebuilds it.
    if (this.settings != null && this.settings.equals(input) == true) {
      return;
    }
    this.dirContextEnv = null;
    this.settings = input;
  }
  
  public ILdapSettings getSettings() {
    return this.settings;
  }
  
  /**
   * Checks the settings by opening a context and closing it straight away. Any NamingException,
   * including a failed bind, becomes a RuntimeException with a fixed message, and errors on close
   * are ignored.
   */
  public void authenticate(
    final IContext ctx
  ) {
    DirContext dirContext = null;
    try {
      this.makeSureEnvPropertiesForDirContextExists(ctx);
      dirContext = LdapService.openDirContext(this.dirContextEnv, this.settings.getEncryptionType());      
    }
		catch (NamingException ex) {
      throw new RuntimeException("Authentication failure.");  
    }
    finally {
      if (dirContext != null) {
        try {
          dirContext.close();
        } 
        catch (NamingException ex) {
          // empty block
        }
      }
    }    
  }

}// Ldap
