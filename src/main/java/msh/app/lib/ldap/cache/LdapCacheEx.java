/*
 * Serves cached directory entries from serialized files in the application's LDAP cache directory.
 * An index file maps lowercase email addresses to entry file names and is reread only when its
 * modification time changes. Entry files are loaded through a Guava LoadingCache whose size cap
 * and write expiry come from command-line arguments, defaulting to 100 entries and 10 minutes.
 * Email lookups go index, then file, then cache, while id lookups build the file name directly,
 * and read failures are logged and become null results.
 */
package msh.app.lib.ldap.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import msh.lib.base.cmdline.CommandLineArgs;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * File based Ldap cache
 * <p>
 * 1. Index : {email,cacheEntityId}.<br>
 * 2. LoadingCache {@code <cache file, attributes>}
 */
@Slf4j
public class LdapCacheEx extends LdapCacheAdapter {

	public static final String ARG_LDAP_CACHE_MAX_SIZE = "ldap-cache-max-size";
	public static final String ARG_LDAP_CACHE_TIMEOUT = "ldap-cache-timeout";

	public static final String INDEX_FILE_NAME = "!index";

	/**
	 * Replaced as a whole on each successful reread; a failed read or a missing index file keeps
	 * the last loaded map.
	 */
	private Map<String, String> indexCache = new HashMap<>();
	private IContext context;
	/**
	 * Starts at 0, so the first existing index file is read on the first lookup.
	 */
	private long lastModifiedTime;

	private LoadingCache<File, Map<String,HashSet<String>>> entriesCache;

	public LdapCacheEx(IContext context) {
		this.context = context;

		CommandLineArgs cmdLineArgs = context.get(CommandLineArgs.class);

		int ldapCacheMaxSize=100;
		if(cmdLineArgs.containsKey(ARG_LDAP_CACHE_MAX_SIZE)){
			try{
				// A non-numeric value such as "abc" is logged and the default of 100 stays.
				ldapCacheMaxSize = Integer.parseInt(cmdLineArgs.get(ARG_LDAP_CACHE_MAX_SIZE));
			}
			catch(NumberFormatException ex){
				log.error(ex.getMessage(), ex);
			}
		}

		int ldapCacheTimeout = 10;
		if(cmdLineArgs.containsKey(ARG_LDAP_CACHE_TIMEOUT)){
			try{
				ldapCacheTimeout = Integer.parseInt(cmdLineArgs.get(ARG_LDAP_CACHE_TIMEOUT));
			}
			catch(NumberFormatException ex){
				log.error(ex.getMessage(), ex);
			}
		}
		// Entries beyond the size cap are evicted. With the defaults, an entry loaded at minute 0
		// is read from disk again on its first access after minute 10. The removal listener only
		// logs.
		entriesCache = CacheBuilder.newBuilder()
				.maximumSize(ldapCacheMaxSize)
				.expireAfterWrite(ldapCacheTimeout, TimeUnit.MINUTES)
				.removalListener(new RemovalListener<File, Map<String,HashSet<String>>>() {
					@Override
					public void onRemoval(RemovalNotification<File, Map<String,HashSet<String>>> removalNotification) {
						File file = removalNotification.getKey();
						log.info("Removing from cache file [{}]", file.getName());
					}
				})
				.build(new CacheLoader<File, Map<String,HashSet<String>>>() {
					@Override
					public Map<String,HashSet<String>> load(File file) throws Exception {
						// Checked exceptions from reading reach callers of get wrapped in
						// ExecutionException, which the lookups catch.
						return readContentHashFile(file);
					}
				});
	}

	private void readIndexFileIfNeeded() {
		File indexFile = getIndexFile();
		if(!indexFile.exists()){
			log.info("Index file doesn't exists [{}]", indexFile.getAbsolutePath());
			return;
		}

		long lmt = indexFile.lastModified();
		// The modification time is the only change check. It is stored before reading, so a failed
		// read is not retried until the file changes again.
		if(lmt == lastModifiedTime) return;

		lastModifiedTime = lmt;
		readIndexFile(indexFile);
	}

	private void readIndexFile(File file){
		try {
			indexCache = readIndexHashFile(file);
		} catch (IOException | ClassNotFoundException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	private Map<String, String> readIndexHashFile(File file) throws IOException, ClassNotFoundException {
		log.info("Reading cached file [{}]...", file.getAbsolutePath());
		try(FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis))
		{
			// The cast checks only that the object is a Map; key and value types are not verified
			// here.
			return (Map<String,String>) ois.readObject();
		}
	}

	private Map<String,HashSet<String>> readContentHashFile(File file) throws IOException, ClassNotFoundException {
		log.info("Reading cached file [{}]...", file.getAbsolutePath());
		try(FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis))
		{
			return (Map<String,HashSet<String>>) ois.readObject();
		}
	}

	@Override
	public Map<String,HashSet<String>> getObjectByEmail(String email) {
		try {
			// Index keys are matched in lowercase; a null email throws NullPointerException, which
			// is not caught here.
			email = email.toLowerCase();
			readIndexFileIfNeeded();

			if (!indexCache.containsKey(email)) {
				log.info("Index cache doesn't contains [{}]", email);
				return null;
			}
			String id = indexCache.get(email);
			String ldapDirPath = getLdapCachePath();
			File cacheFile = Paths.get(ldapDirPath, id).toFile();

			// Existence is checked before the cache, so a file deleted from disk yields null even
			// while its contents are still cached.
			if (!cacheFile.exists()) {
				log.info("Cache file doesn't exist [{}]",cacheFile.getAbsolutePath());
				return null;
			}

			Map<String, HashSet<String>> result = entriesCache.get(cacheFile);
			return result;
		}
		catch (ExecutionException ex) {
			log.error(ex.getMessage(), ex);
			return null;
		}
	}

	@Override
	public Set<String> getGroupsByEmail(String email) {
		Map<String,HashSet<String>> objectByEmail = getObjectByEmail(email);
		if(objectByEmail == null || objectByEmail.isEmpty()){
			return null;
		}

		// Also returns null when the entry has no GROUPS attribute.
		HashSet<String> groupsSet = objectByEmail.get("GROUPS");
		return groupsSet;
	}

	private String getLdapCachePath() {
		IEnvContext envContext = context.get(IEnvContext.class);
		String ldapDirPath = envContext.getAppLdapCacheDirPath();
		return ldapDirPath;
	}

	@Override
	public Map<String,HashSet<String>> getObjectById(String id) {
		try
		{
			// The id is turned into a file name with FsUtils.escapeInvalidCharacters using "_",
			// and the index is not consulted.
			String cacheId = FsUtils.escapeInvalidCharacters(id, "_", true);
			File cacheFile = Paths.get(getLdapCachePath(), cacheId).toFile();
			if (!cacheFile.exists()) {
				return null;
			}

			return entriesCache.get(cacheFile);
		}
		catch(ExecutionException ex){
			log.error(ex.getMessage(), ex);
			return null;
		}
	}

	@Override
	public Set<String> getValue(IContext ctx, String email, String attribute) {
		// Missing entries or attributes give a new empty set. A found attribute returns the set
		// held inside the cached map itself, so changes to it show up in later lookups until the
		// entry leaves the cache.
		Set<String> result = new HashSet<>();
		Map<String,HashSet<String>> objectByEmail = getObjectByEmail(email);
		if(objectByEmail == null){
			return result;
		}

		if(!objectByEmail.containsKey(attribute)) {
			return result;
		}

		return objectByEmail.get(attribute);
	}

	private File getIndexFile() {
		IEnvContext envContext = context.get(IEnvContext.class);
		String ldapDirPath = envContext.getAppLdapCacheDirPath();
		return Paths.get(ldapDirPath, INDEX_FILE_NAME).toFile();
	}
}
