/*
 * Gives every ILdapCache method a body that returns null, so subclasses such as LdapCacheEx
 * override only the lookups they support.
 */
package msh.app.lib.ldap.cache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import msh.app.lib.ldap.LdapResults;
import msh.lib.base.iface.IContext;

public abstract class LdapCacheAdapter implements ILdapCache {

	/**
	 * Omits the interface's NamingException, so code calling through an adapter-typed reference
	 * need not catch it.
	 */
	@Override
	public LdapResults getResults(IContext ctx, String email) {
		return null;
	}

	@Override
	public String getResult(IContext ctx, String email, String attribute) {
		return null;
	}

	@Override
	public String getValueOnError() {
		return null;
	}

	@Override
	public Map<String,HashSet<String>> getObjectByEmail(String senderAddress) {
		return null;
	}

	@Override
	public Set<String> getGroupsByEmail(String email) {
		return null;
	}

	@Override
	public Map<String,HashSet<String>> getObjectById(String id) {
		return null;
	}

	/**
	 * Returns null here, while LdapCacheEx returns an empty set for a missing value.
	 */
	@Override
	public Set<String> getValue(IContext ctx, String email, String attribute) {
		return null;
	}

}
