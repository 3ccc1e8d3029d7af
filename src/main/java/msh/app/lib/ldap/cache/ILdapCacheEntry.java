/*
 * Declares a cached result holder that reports expiry against a timeout and its age.
 */
package msh.app.lib.ldap.cache;

import msh.app.lib.ldap.LdapResults;

public interface ILdapCacheEntry {
	LdapResults getResults();
	void setResults(LdapResults results);
	boolean isValid(long timeout);
	long getOld();
}
