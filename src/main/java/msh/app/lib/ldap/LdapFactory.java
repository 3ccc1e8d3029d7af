/*
 * Builds directory-specific settings for Active Directory and Zimbra: schemas that map logical
 * attribute names to server attribute names, and LDAP filter strings for listing users, groups and
 * a member's groups. The query builders prefer a template stored in the schema's queries under
 * UsersList, GroupsList or UserInGroup, and fall back to built-in filters otherwise. The service
 * uses the schema in both directions: to choose which server attributes a search returns and,
 * through getAttributeNameFromValue, to map each returned attribute back to logical names.
 */
package msh.app.lib.ldap;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;
import msh.app.lib.ldap.iface.ILdapEntry;
import msh.app.lib.ldap.scheme.LdapSchema;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.StringHelper;

public class LdapFactory {

	/**
	 * Reverse lookup from a server attribute name to every logical name mapped to it, compared
	 * case-insensitively against each schema attribute's first value. In the Active Directory
	 * schema, mail yields both Mail and DeliveryAddress and cn yields CommonName and Name; an
	 * unmapped name yields an empty set.
	 */
	public static Set<String> getAttributeNameFromValue(final LdapSchema schema, final String value) {
		final ILdapAttributes schemaAttributes = schema.getAttributes();
		final Set<String> results = new HashSet<>();
		schemaAttributes.getIds().forEach(id -> {
			final Optional<ILdapAttribute> ldapAttribute = schemaAttributes.get(id);
			if (ldapAttribute.isPresent() && StringHelper.equalsIgnoreCase(ldapAttribute.get().getFirstValue(), value)) {
				results.add(ldapAttribute.get().getName());
			}
		});
		return results;
	}

	/**
	 * Builds the filter for groups that contain the member. Active Directory matches the member's
	 * DistinguishedName against group membership, and Zimbra matches its DeliveryAddress against
	 * distribution list forwarding addresses. If the member lacks that attribute, or the directory
	 * type is neither, the result is an empty string.
	 */
	public static String getGroupsSearchQuery(LdapSchema ldapSchema, LdapType ldapType, LdapEntryType type, ILdapEntry member) {
		String query = "";
		switch (ldapType) {
		case ACTIVE_DIRECTORY: {
			Optional<ILdapAttribute> distNameOptional = member.getAttribute("DistinguishedName");
			if (distNameOptional.isPresent()) {
				// The value is escaped before it replaces %s in the template, so CN=a(b) gives
				// (&(objectClass=group)(member=CN=a\28b\29)) with the built-in filter.
				String distinguishedName = escapeFilterValue(distNameOptional.get().getFirstValue());
				Optional<ILdapAttribute> userInGroupQuery = ldapSchema.getQueries().get("UserInGroup");
				if (userInGroupQuery.isPresent()) {
					query = String.format(userInGroupQuery.get().getFirstValue(), distinguishedName);
				} else {
					query = String.format("(&(objectClass=group)(member=%s))", distinguishedName);
				}
			}
			break;
		}
		case ZIMBRA: {
			Optional<ILdapAttribute> deliveryAddressOptional = member.getAttribute("DeliveryAddress");
			if (deliveryAddressOptional.isPresent()) {
				String deliveryAddress = escapeFilterValue(deliveryAddressOptional.get().getFirstValue());
				Optional<ILdapAttribute> userInGroupQuery = ldapSchema.getQueries().get("UserInGroup");
				if (userInGroupQuery.isPresent()) {
					query = String.format(userInGroupQuery.get().getFirstValue(), deliveryAddress);
				} else {
					query = String.format("(&(objectClass=zimbraDistributionList)(zimbraMailForwardingAddress=%s))", deliveryAddress);
				}
			}
			break;
		}
		default:
			return query;
		}
		return query;
	}

	// Escapes the characters that have a special meaning inside an LDAP search filter value
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each character is rewritten at most once, so the backslashes added by escapes are not
		// escaped again; for example a*\ becomes a\2a\5c.
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Picks the filter for listing users or groups: a UsersList or GroupsList template from the
	 * schema wins, otherwise a built-in filter for the directory type.
	 */
	public static String getSearchQuery(final LdapSchema ldapSchema, final LdapType ldapType, final LdapEntryType type) {
		// Kept when the type is UNKNOWN or the directory type has no case, so such searches match
		// every object class.
		String query = "(objectClass=*)";

		final Optional<ILdapAttribute> usersListAttribute = ldapSchema.getQueries().get("UsersList");
		final Optional<ILdapAttribute> groupsListAttribute = ldapSchema.getQueries().get("GroupsList");

		switch (ldapType) {
		case ACTIVE_DIRECTORY:
			switch (type) {
			case USER:
				if (usersListAttribute.isPresent()) {
					query = usersListAttribute.get().getFirstValue();
				} else {
					query = "(&(objectClass=user)(mail=*))";
				}
				break;
			case GROUP:
				if (groupsListAttribute.isPresent()) {
					query = groupsListAttribute.get().getFirstValue();
				} else {
					query = "(objectClass=group)";
				}
				break;
			default:
				break;
			}
			break;
		case ZIMBRA:
			switch (type) {
			case USER:
				if (usersListAttribute.isPresent()) {
					query = usersListAttribute.get().getFirstValue();
				} else {
					query = "(objectClass=zimbraAccount)";
				}
				break;
			case GROUP:
				if (groupsListAttribute.isPresent()) {
					query = groupsListAttribute.get().getFirstValue();
				} else {
					query = "(objectClass=zimbraDistributionList)";
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return query;
	}

	/**
	 * Returns null for any directory type other than Active Directory and Zimbra.
	 */
	public static LdapSchema createSchema(LdapType input) {
		LdapSchema schema = null;
		switch(input) {
			case ACTIVE_DIRECTORY:
				schema = createAD();
				break;
			case ZIMBRA:
				schema = createZimbra();
				break;
			default:
				break;
		}
		return schema;
	}

	/**
	 * Each attribute pairs a logical name with the server attribute name as its single value.
	 * Several logical names may share one server name, which fetch requests only once.
	 */
	private static LdapSchema createAD() {
		final ILdapAttributes ldapAttributes = new LdapAttributes();
		ldapAttributes.add(new LdapAttribute("CommonName", "cn"));
		ldapAttributes.add(new LdapAttribute("Country", "co"));
		ldapAttributes.add(new LdapAttribute("Company", "company"));
		ldapAttributes.add(new LdapAttribute("Department", "department"));
		ldapAttributes.add(new LdapAttribute("DisplayName", "displayName"));
		ldapAttributes.add(new LdapAttribute("FirstName", "givenName"));
		ldapAttributes.add(new LdapAttribute("HomePhone", "homePhone"));
		ldapAttributes.add(new LdapAttribute("City", "l"));
		ldapAttributes.add(new LdapAttribute("Mail", "mail"));
		ldapAttributes.add(new LdapAttribute("Mobile", "mobile"));
		ldapAttributes.add(new LdapAttribute("Name", "cn"));
		ldapAttributes.add(new LdapAttribute("LastName", "sn"));
		ldapAttributes.add(new LdapAttribute("State", "st"));
		ldapAttributes.add(new LdapAttribute("Street", "streetAddress"));
		ldapAttributes.add(new LdapAttribute("Phone", "telephoneNumber"));
		ldapAttributes.add(new LdapAttribute("JobTitle", "title"));
		ldapAttributes.add(new LdapAttribute("Fax", "facsimileTelephoneNumber"));
		ldapAttributes.add(new LdapAttribute("DeliveryAddress", "mail"));
		ldapAttributes.add(new LdapAttribute("DistinguishedName", "distinguishedName"));
		// objectGUID is binary on the server; the service requests it as bytes and stores it as
		// hex text.
		ldapAttributes.add(new LdapAttribute("Id", "objectGUID"));

		final ILdapAttributes ldapQueries = new LdapAttributes();
		// The %s in UserInGroup is filled with the escaped member value by getGroupsSearchQuery.
		ldapQueries.add(new LdapAttribute("UserInGroup", "(&(objectClass=group)(member=%s))"));
		ldapQueries.add(new LdapAttribute("UsersList", "(&(objectClass=user)(mail=*))"));
		ldapQueries.add(new LdapAttribute("GroupsList", "(objectClass=group)"));

		final LdapSchema ldapSchema = new LdapSchema("Active Directory", GuidHelper.random12());
		ldapSchema.setEntryAttributes(ldapAttributes);
		ldapSchema.setQueries(ldapQueries);

		return ldapSchema;
	}

	private static LdapSchema createZimbra() {
		final ILdapAttributes ldapAttributes = new LdapAttributes();
		ldapAttributes.add(new LdapAttribute("CommonName", "cn"));
		ldapAttributes.add(new LdapAttribute("Country", "co"));
		ldapAttributes.add(new LdapAttribute("Company", "company"));
		ldapAttributes.add(new LdapAttribute("Description", "description"));
		ldapAttributes.add(new LdapAttribute("DisplayName", "displayName"));
		ldapAttributes.add(new LdapAttribute("FirstName", "givenName"));
		ldapAttributes.add(new LdapAttribute("HomePhone", "homePhone"));
		ldapAttributes.add(new LdapAttribute("City", "l"));
		ldapAttributes.add(new LdapAttribute("MiddleInitial", "initials"));
		ldapAttributes.add(new LdapAttribute("Mail", "mail"));
		ldapAttributes.add(new LdapAttribute("Mobile", "mobile"));
		ldapAttributes.add(new LdapAttribute("Name", "cn"));
		ldapAttributes.add(new LdapAttribute("LastName", "sn"));
		ldapAttributes.add(new LdapAttribute("State", "st"));
		ldapAttributes.add(new LdapAttribute("Address", "street"));
		ldapAttributes.add(new LdapAttribute("Phone", "telephoneNumber"));
		ldapAttributes.add(new LdapAttribute("JobTitle", "title"));
		ldapAttributes.add(new LdapAttribute("Fax", "facsimileTelephoneNumber"));
		ldapAttributes.add(new LdapAttribute("Pager", "pager"));
		ldapAttributes.add(new LdapAttribute("PostalCode", "postalCode"));
		ldapAttributes.add(new LdapAttribute("Notes", "zimbraNotes"));
		// DeliveryAddress maps to zimbraMailDeliveryAddress here, and its value is what
		// getGroupsSearchQuery matches against zimbraMailForwardingAddress.
		ldapAttributes.add(new LdapAttribute("DeliveryAddress", "zimbraMailDeliveryAddress"));
		ldapAttributes.add(new LdapAttribute("Id", "zimbraId"));
		ldapAttributes.add(new LdapAttribute("MailAlias", "zimbraMailAlias"));

		final ILdapAttributes ldapQueries = new LdapAttributes();
		ldapQueries.add(new LdapAttribute("UserInGroup", "(&(objectClass=zimbraDistributionList)(zimbraMailForwardingAddress=%s))"));
		ldapQueries.add(new LdapAttribute("UsersList", "(objectClass=zimbraAccount)"));
		ldapQueries.add(new LdapAttribute("GroupsList", "(objectClass=zimbraDistributionList)"));

		final LdapSchema ldapSchema = new LdapSchema("Zimbra", GuidHelper.random12());
		ldapSchema.setEntryAttributes(ldapAttributes);
		ldapSchema.setQueries(ldapQueries);

		return ldapSchema;
	}
}
