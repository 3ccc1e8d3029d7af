/*
 * Copies each user entry from the directory into a local cache directory: one serialized map file
 * per user, plus a serialized '!index' map from lower-cased email and alias addresses to those
 * file names. proceed checks the settings, creates the directory, resets the shared state and runs
 * the inherited user fetch. processEntry handles one entry: it gathers the entry's attributes and
 * group ids, writes the user file and adds index keys. processEntry fills indexCache, and proceed
 * writes it out only after the fetch returns.
 */
package msh.app.lib.ldap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.ldap.iface.IFetchLdap;
import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.ldap.iface.ILdapAttributes;
import msh.app.lib.ldap.iface.ILdapEntry;
import msh.app.lib.ldap.iface.ILdapService;
import msh.app.lib.ldap.iface.ILdapSettings;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@Slf4j
public class FetchLdap
  extends LdapService
  implements IFetchLdap 
{
	
  private final IContext context;
  /**
   * Maps addresses to file names for one proceed run; a later entry with the same lower-cased
   * address overwrites the earlier file name.
   */
  private Map<String, String> indexCache = new HashMap<>();
  /**
   * Second service used only for group lookups; it is created on the first entry and cleared at
   * the start of each run so it picks up the current settings.
   */
  private ILdapService ldapForGroupsQuery = null;
  
  public FetchLdap(final IContext context) {
    this.context = context;
  }
  
  public static IFetchLdap create(
    final IContext context
  ) {
    return new FetchLdap(context);
  }

  /**
   * Does nothing when the type is NONE or no schema is set. Every exception, including a failed
   * index write, is logged and not rethrown, so the method returns normally even after a partial
   * run.
   */
  public void proceed(
    final ILdapSettings settings
  ) {
		
    if (settings.getType() == LdapType.NONE) {
      log.info("Ldap type not selected.");
      return;
    }
	  	  
    final var schema = settings.getSchema();
    if (schema == null) {
      log.info("No ldap schema.");
      return;
    }
			
    final var envContext = (IEnvContext)context.get(IEnvContext.class);    
    final String ldapDirPath = envContext
			.getAppLdapCacheDirPath();
		
    log.info(String.format("Ldap cache directory path [%s]", ldapDirPath));
			
    // Creates any missing parent directories as well; an existing directory is left as it is.
    Paths.get(ldapDirPath)
      .toFile()
      .mkdirs();
		
    super.setSettings(settings);
    // Reset before fetching so that index keys and the group-lookup service from an earlier run do
    // not carry over.
    this.indexCache = new HashMap<>();
    this.ldapForGroupsQuery = null;
    try {			
      log.info("Fetching all users data...");
      super.fetch(
        context,
        LdapEntryType.USER,
        true
      );

      // save index cache file
      try {
        log.info("Saving index file...");
        // The index file sits beside the per-user files. It is written once, after all entries,
        // and replaces any earlier index file.
        final var indexFile = 
          Paths.get(ldapDirPath, "!index").toFile();
        
        try (
          final var fos = new FileOutputStream(indexFile);
          final var oos = new ObjectOutputStream(fos);
        ) {
          oos.writeObject(this.indexCache);	
        }                
      } 
      catch (IOException e) {
        log.error(e.getMessage(), e);
      }

      log.info("Finished.");
    } 
    catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    }		
  }
	
  /**
   * An entry without a DeliveryAddress attribute is skipped entirely: it gets no file and no index
   * key.
   */
  protected void processEntry(
    final ILdapEntry entry
  ) {
    
    final var deliveryAddressOptional = entry
      .getAttribute("DeliveryAddress");
			
    if (deliveryAddressOptional.isPresent() == false) {
      log.info("Fetched entry doesn't have delivery address! Skipping...");
      return;
    }
		
    final var deliveryAddress = deliveryAddressOptional.get();
    final String email = deliveryAddress.getFirstValue();
    log.info("Caching values for [{}]...", email);
    		
    // Maps each attribute name to the set of its values. For example, Id={u1} and MailAlias={A@x,
    // b@x} give {Id:[u1], MailAlias:[A@x, b@x]}, and a repeated value is stored once.
    final Map<String, HashSet<String>> cache = new HashMap<>();
		
    // iterate values from attribute
    final ILdapAttributes entryAttributes = entry.getAttributes();
    final Set<String> entryAttributesIds = entryAttributes.getIds();
    entryAttributesIds.forEach(id -> {
      final Optional<ILdapAttribute> ldapAttribute = entryAttributes
        .get(id);
      if (ldapAttribute.isPresent()) {
        final Set<String> values = ldapAttribute
          .get()
          .getValues();
        values.forEach(val -> {
          final String ldapName = ldapAttribute
            .get()
            .getName();
          log.info("Caching [{}] [{}]", ldapName, val);						
          // A fresh set is used only when the name is not cached yet; otherwise the value joins
          // the existing set.
          HashSet<String> hashSet = new HashSet<>();
          if (cache.containsKey(ldapName) == true) {
            hashSet = cache.get(ldapName);
          }
          hashSet.add(val);
          cache.put(ldapName, hashSet);
        });
      }
    });
		
    // groups query?
    if (this.ldapForGroupsQuery == null) {
      this.ldapForGroupsQuery = new LdapService();
      this.ldapForGroupsQuery.setSettings(super.settings);
    }
		
    // Group ids come from each group's Id attribute; a group that lacks it is left out without a
    // log line.
    final List<ILdapEntry> groupsByMember = this.ldapForGroupsQuery
      .fetchGroupsByMember(context, entry);
    if (groupsByMember.isEmpty()) {
      log.info("User doesn't belong to any group.");
    } else {

      final var groupsSet = new HashSet<String>();
      groupsByMember.forEach(group -> {
        final var idOptional = group.getAttribute("Id");
        idOptional.ifPresent(val -> {
          groupsSet.add(val.getFirstValue());
          log.info("User belongs to [{}]", val.getFirstValue());
        });
      });
			
      // GROUPS is stored only when the user is in at least one group, so readers must handle its
      // absence. It also replaces any attribute of that name.
      cache.put("GROUPS", groupsSet);
    }
		
    // save some values into global file cache
    try {
			
      // The file name comes from the Id attribute, so a user without Id values is logged but
      // neither cached nor indexed.
      if (cache.containsKey("Id") == false) {
        log.info("Cannot save cache data from directory service. Missing 'Id' entry in Schema Attributes!");
        return;
      }

      final HashSet<String> hashSet = cache.get("Id");
      if (hashSet.isEmpty()) {
        log.info("Cannot save cache data from directory service. Missing 'Id' entry in Schema Attributes!");
        return;
      }
      
      // With several Id values, whichever the set's iterator yields first names the file. For
      // Id={u1} the file is <cache dir>/u1 once invalid file-name characters are replaced with
      // '_'.
      String cacheFileName = hashSet.iterator().next();
      cacheFileName = FsUtils
        .escapeInvalidCharacters(cacheFileName, "_", true);
      
      final var envContext = (IEnvContext)context.get(IEnvContext.class);
      final String ldapDirPath = envContext
        .getAppLdapCacheDirPath();
      
      final var cacheFile = Paths.get(ldapDirPath, cacheFileName)
        .toFile();
      
      log.info("Saving cache data to file [{}]", cacheFile.getAbsolutePath());
      // The user's file is overwritten on each run.
      try (
        final var fos = new FileOutputStream(cacheFile);
        final var oos = new ObjectOutputStream(fos);
      ) {
        oos.writeObject(cache);
      }
			
      // index data
      log.info("Indexing as [{}]->[{}]", email.toLowerCase(), cacheFile);
      // The email is lower-cased here, and aliases below are lower-cased too.
      this.indexCache.put(email.toLowerCase(), cacheFileName);
			
      if (cache.containsKey("MailAlias") 
      ) {
        log.info("User have mail aliases.");
        final HashSet<String> mailAliasSet = cache.get("MailAlias");
        final Iterator<String> iterator = mailAliasSet.iterator();
        while (iterator.hasNext()) {
          final String mailAlias = iterator.next();	
          log.info("Indexing as [{}]->[{}]", mailAlias, cacheFile);
          this.indexCache.put(
            mailAlias.toLowerCase(),
            cacheFileName
          );
        }
      }
    } 
    catch (IOException ex) {
      // On a write failure no index keys are added for this user, because they are put only after
      // the file is written.
      log.error(ex.getMessage(), ex);
    }		
  }
	
}// FetchLdap
