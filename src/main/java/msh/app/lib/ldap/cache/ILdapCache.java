/*
 * Declares lookups of cached directory entries by email or id, each entry being a map from
 * attribute name to a set of values, plus single-value and group queries.
 */
package msh.app.lib.ldap.cache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import msh.app.lib.ldap.LdapResults;
import msh.lib.base.iface.IContext;

public interface ILdapCache {
	LdapResults getResults(IContext ctx, String email) throws NamingException;
	String getResult(IContext ctx, String email, String attribute) throws NamingException;
	String getValueOnError();
	Map<String,HashSet<String>> getObjectByEmail(String email);

	Set<String> getGroupsByEmail(String email);

	Map<String,HashSet<String>> getObjectById(String id);
	Set<String> getValue(IContext ctx, String email, String attribute);
}
