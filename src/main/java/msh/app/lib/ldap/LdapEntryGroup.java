/*
 * Exposes a directory group through the generic entry accessors. The id and name come from the
 * first value of the Id and Name attributes, and each getter returns an empty string when its
 * attribute is missing.
 */
package msh.app.lib.ldap;

import java.util.Optional;

import lombok.NoArgsConstructor;

import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.lib.base.helpers.StringHelper;

@NoArgsConstructor
public class LdapEntryGroup extends LdapEntry {

	/**
	 * The address is stored as Mail, so getEmail reaches it through its fallback unless a
	 * DeliveryAddress attribute is added later.
	 */
	public LdapEntryGroup(String id, String name, String mail) {
		addAttribute(new LdapAttribute("Mail", mail));
		addAttribute(new LdapAttribute("Id", id));
		addAttribute(new LdapAttribute("Name", name));
	}

	@Override
	public String getId() {
		String result[] = {StringHelper.empty()};
		super.getAttribute("Id").ifPresent(val -> {result[0] = val.getFirstValue();});
		return result[0];
	}

	@Override
	public String getName() {
		String result[] = {StringHelper.empty()};
		super.getAttribute("Name").ifPresent(val -> {result[0] = val.getFirstValue();});
		return result[0];
	}

	@Override
	public String getEmail() {
		Optional<ILdapAttribute> deliveryAddressOptional = getAttribute("DeliveryAddress");
		Optional<ILdapAttribute> mailAddressOptional = getAttribute("Mail");
		ILdapAttribute attribute = null;
		if (deliveryAddressOptional.isPresent()) {
			attribute = deliveryAddressOptional.get();
		} else if (mailAddressOptional.isPresent()) {
			attribute = mailAddressOptional.get();
		} else {
			return StringHelper.empty();
		}
		// Every value is followed by a comma and a space, so values a and b give "a, b, ", and the
		// joined text is then passed to StringHelper.trimRight with a comma.
		StringBuilder sb = new StringBuilder();
		attribute.getValues().forEach(val -> {
			sb.append(val);
			sb.append(", ");
		});
		return StringHelper.trimRight(sb.toString(), ",");
	}
}
