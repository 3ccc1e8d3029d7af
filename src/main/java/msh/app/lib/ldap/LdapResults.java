/*
 * Collects search results keyed by entry name, each holding a list of key/value pairs, and reads
 * properties back by entry and key. Storing under an existing entry appends the new pairs to its
 * list instead of replacing it.
 */
package msh.app.lib.ldap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import msh.lib.base.KeyValuePair;

public class LdapResults extends Hashtable<String, List<KeyValuePair>> {
	private static final long serialVersionUID = 4598652802558257222L;

	public LdapResults() {
		super();
	}

	public Set<String> getKeys() {
		Set<String> result = new HashSet<>(); 
		this.keySet().forEach(key -> {
			result.add(key);
		});
		return result;
	}

	/**
	 * Returns null for an unknown entry; otherwise it returns every value whose key matches
	 * ignoring case, in list order, possibly as an empty array. The first and last getters return
	 * null in both empty cases.
	 */
	public String[] getProperties(String entry, String key) {
		if (!this.containsKey(entry)) {
			return null;
		}
		ArrayList<String> results = new ArrayList<String>();
		List<KeyValuePair> list = this.get(entry);
		for (KeyValuePair pair : list) {
			if (pair.getKey().equalsIgnoreCase(key)) {
				results.add(pair.getValue());
			}
		}
		return results.toArray(new String[0]);
	}

	public String getFirstProperty(String entry, String key) {
		String[] result = getProperties(entry, key);
		if (result == null || result.length == 0) {
			return null;
		}
		return result[0];
	}

	public String getLastProperty(String entry, String key) {
		String[] result = getProperties(entry, key);
		if (result == null || result.length == 0) {
			return null;
		}
		return result[result.length - 1];
	}

	@Override
	public synchronized List<KeyValuePair> put(String key, List<KeyValuePair> value) {
		if (containsKey(key)) {
			List<KeyValuePair> list = get(key);
			list.addAll(value);
			return value;
		} else {
			return super.put(key, value);
		}
	}
}
