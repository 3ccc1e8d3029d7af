/*
 * Wraps one LdapResults with its creation time in epoch seconds. isValid tests expiry and records
 * when it checked, and getOld reports the age as of that check.
 */
package msh.app.lib.ldap.cache;

import msh.app.lib.ldap.LdapResults;

public class LdapCacheEntry implements ILdapCacheEntry {
	private LdapResults results;
	private long created;
	/**
	 * Stays 0 until isValid runs, so getOld called before then returns minus the creation time.
	 */
	private long lastTimeCheck = 0;
	
	public LdapCacheEntry(LdapResults results) {
		this.created = System.currentTimeMillis()/1000L;
		this.results = results;
	}
	
	@Override
	public LdapResults getResults() {
		return results;
	}

	@Override
	public void setResults(LdapResults results) {
		this.created = System.currentTimeMillis()/1000L;
		this.results = results;
	}

	@Override
	public boolean isValid(long timeout) {
		lastTimeCheck = System.currentTimeMillis()/1000L;
		// With created 1000 and timeout 60, checks up to 1059 are valid and 1060 is not.
		if(created+timeout > lastTimeCheck) return true;
		return false;
	}

	@Override
	public long getOld() {
		return lastTimeCheck - created;
	}
	
}
