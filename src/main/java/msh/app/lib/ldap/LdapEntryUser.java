/*
 * Exposes a directory user through the generic entry accessors, reading the first value of Id,
 * Name and DeliveryAddress. The constructor stores the mail under DeliveryAddress, so getEmail
 * returns it.
 */
package msh.app.lib.ldap;

import lombok.NoArgsConstructor;

import msh.lib.base.helpers.StringHelper;

@NoArgsConstructor
public class LdapEntryUser extends LdapEntry {

	public LdapEntryUser(String id, String name, String mail) {
		addAttribute(new LdapAttribute("DeliveryAddress", mail));
		addAttribute(new LdapAttribute("Id", id));
		addAttribute(new LdapAttribute("Name", name));
	}

	@Override
	public String getId() {
		// The one-element array lets the lambda set the result, which stays empty when the
		// attribute is missing.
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
		String result[] = {StringHelper.empty()};
		super.getAttribute("DeliveryAddress").ifPresent(val -> {result[0] = val.getFirstValue();});
		return result[0];
	}
}
