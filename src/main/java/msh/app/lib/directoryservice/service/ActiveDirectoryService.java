/*
 * Connects to an Active Directory server over LDAP with a simple bind and, during initialize,
 * loads users, groups and one derived domain into in-memory lists that the getters then serve.
 * Users are loaded first because their distinguished names are needed to turn group member DNs
 * into account names. Member lists that the server splits into ranges are fetched piece by piece
 * through the same context. A naming or IO error while loading is logged and sets loadFailed,
 * which turns the connection result into a failure but keeps whatever was loaded. close clears the
 * lists and releases the LDAP context.
 */
package msh.app.lib.directoryservice.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.ActiveDirectoryConfig;
import msh.app.lib.directoryservice.entities.Alias;
import msh.app.lib.directoryservice.entities.Domain;
import msh.app.lib.directoryservice.entities.Group;
import msh.app.lib.directoryservice.entities.User;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ActiveDirectoryService implements DirectoryService {
    
    /**
     * Entries requested per server page in searchWithPaging. A result set of 2500 entries
     * therefore arrives as pages of 1000, 1000 and 500.
     */
    static final int PAGE_SIZE = 1000;
    
    /**
     * Attributes requested for each user. Each one that loadUsers reads must be listed here,
     * because the search returns only the attributes it asks for.
     */
    static final String[] USER_ATTRIBUTES = {
            "sAMAccountName",
            "mail",
            "givenName",
            "sn",
            "displayName",
            "info",
            "telephoneNumber",
            "mobile",
            "streetAddress",
            "l",
            "postalCode",
            "co",
            "title",
            "department",
            "company",
            "employeeID",
            "initials",
            "description",
            "homePhone",
            "pager",
            "facsimileTelephoneNumber",
            "physicalDeliveryOfficeName",
            "st",
            "thumbnailPhoto"
    };
    
    /**
     * Attributes requested for each group. Ranged member chunks beyond the first response are
     * fetched separately in getMemberDns.
     */
    static final String[] GROUP_ATTRIBUTES = {
            "sAMAccountName",
            "mail",
            "cn",
            "member"
    };
    
    private final ActiveDirectoryConfig config;
    
    private final List<User> users = new ArrayList<>();
    
    private final List<Group> groups = new ArrayList<>();
    
    private final List<Domain> domains = new ArrayList<>();
    
    /**
     * Set by createContext in initialize and reused by every search and ranged member lookup; it
     * stays null if the connection fails.
     */
    private LdapContext ldapContext;
    
    /**
     * Result reported by testConnection; it is null until initialize has run.
     */
    private DirectoryConnectionResult connectionResult;
    
    /**
     * Set by loadUsers or loadGroups when their search throws. initialize reads it to report a
     * failure even though a connection was made.
     */
    private boolean loadFailed;
    
    public ActiveDirectoryService(ActiveDirectoryConfig config) {
        this.config = config;
    }
    
    @Override
    public void initialize() {
        try {
            ldapContext = createContext();
            loadAll();
            // A load error does not throw out of initialize, so this flag is the only way a partly
            // loaded directory is reported as a failure.
            connectionResult = loadFailed
                    ? DirectoryConnectionResult.failure("Failed to load all data from Active Directory")
                    : DirectoryConnectionResult.success("Connected to Active Directory");
        } catch (NamingException namingException) {
            // The JNDI exception often wraps the real network or bind error, so its cause message
            // is used when one exists.
            String causeMessage = Optional.ofNullable(namingException.getCause())
                    .map(Throwable::getMessage)
                    .orElse("No additional details");
            log.error("Failed to connect to Active Directory at {}:{}: {}",
                    config.getHost(),
                    config.getPort(),
                    causeMessage,
                    namingException);
            connectionResult = DirectoryConnectionResult.failure(
                    String.format("Failed to connect to Active Directory at %s:%d - %s",
                            config.getHost(),
                            config.getPort(),
                            causeMessage));
        }
    }
    
    private LdapContext createContext() throws NamingException {
        String protocol = config.isUseSsl() ? "ldaps" : "ldap";
        String url = String.format("%s://%s:%d", protocol, config.getHost(), config.getPort());
        
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, config.getUsername());
        env.put(Context.SECURITY_CREDENTIALS, config.getPassword());
        // Referrals are not followed. Active Directory can still signal them as
        // PartialResultException, which searchWithPaging catches.
        env.put(Context.REFERRAL, "ignore");
        if (config.isUseSsl()) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        // LDAPv3 is required for server-side paging.
        env.put("java.naming.ldap.version", "3");
        // Disable JNDI connection pooling.
        env.put("com.sun.jndi.ldap.connect.pool", "false");
        
        log.info("Connecting to Active Directory at {} as '{}'", url, config.getUsername());
        InitialLdapContext ctx = new InitialLdapContext(env, null);
        // Passing null means no connection request controls. Bind or network errors surface here
        // as NamingException and are handled in initialize.
        ctx.reconnect(null);
        log.info("Connected to Active Directory at {}", url);
        return ctx;
    }
    
    private void loadAll() {
        // Users must be loaded before groups, since the map built here is the only source for
        // resolving group members.
        Map<String, String> dnToUserId = loadUsers();
        loadGroups(dnToUserId);
        loadDomains();
        log.info("Active Directory loading finished: {} users, {} groups, {} domains",
                users.size(),
                groups.size(),
                domains.size());
    }
    
    /**
     * Returns a map from lower-cased user DN to account name. Entries without an account name are
     * skipped and do not appear in the map, so groups cannot resolve them.
     */
    private Map<String, String> loadUsers() {
        // A blank user search base falls back to the base DN.
        String searchBase = StringUtils.defaultIfBlank(config.getUserSearchBase(), config.getBaseDn());
        // Only person user objects that have a mail attribute are loaded. Members who lack mail
        // therefore never resolve in groups.
        String filter = "(&(objectCategory=person)(objectClass=user)(mail=*))";
        Map<String, String> dnToUserId = new HashMap<>();
        
        log.info("Loading users: search base '{}', filter '{}', queried attributes {}",
                searchBase,
                filter,
                Arrays.toString(USER_ATTRIBUTES));
        int skippedWithoutAccountName = 0;
        try {
            List<SearchResult> results = searchWithPaging(searchBase, filter, USER_ATTRIBUTES);
            log.info("User search returned {} entries", results.size());
            for (SearchResult result : results) {
                Attributes attrs = result.getAttributes();
                
                String id = getStringAttribute(attrs, "sAMAccountName");
                if (StringUtils.isBlank(id)) {
                    skippedWithoutAccountName++;
                    continue;
                }
                
                String dn = result.getNameInNamespace();
                if (StringUtils.isNotBlank(dn)) {
                    // Keys are lower-cased because DNs compare without regard to case. Group
                    // member values are lower-cased the same way before lookup.
                    dnToUserId.put(dn.toLowerCase(), id);
                }
                
                users.add(User.builder()
                        .id(id)
                        .email(getStringAttribute(attrs, "mail"))
                        .firstName(getStringAttribute(attrs, "givenName"))
                        .lastName(getStringAttribute(attrs, "sn"))
                        .displayName(getStringAttribute(attrs, "displayName"))
                        .notes(getStringAttribute(attrs, "info"))
                        .phoneNumber(getStringAttribute(attrs, "telephoneNumber"))
                        .mobileNumber(getStringAttribute(attrs, "mobile"))
                        .streetAddress(getStringAttribute(attrs, "streetAddress"))
                        .city(getStringAttribute(attrs, "l"))
                        .postalCode(getStringAttribute(attrs, "postalCode"))
                        .country(getStringAttribute(attrs, "co"))
                        .jobTitle(getStringAttribute(attrs, "title"))
                        .department(getStringAttribute(attrs, "department"))
                        .company(getStringAttribute(attrs, "company"))
                        .employeeId(getStringAttribute(attrs, "employeeID"))
                        .middleInitial(getStringAttribute(attrs, "initials"))
                        .description(getStringAttribute(attrs, "description"))
                        .homePhone(getStringAttribute(attrs, "homePhone"))
                        .pager(getStringAttribute(attrs, "pager"))
                        .faxNumber(getStringAttribute(attrs, "facsimileTelephoneNumber"))
                        .office(getStringAttribute(attrs, "physicalDeliveryOfficeName"))
                        .state(getStringAttribute(attrs, "st"))
                        .photo(getBytesAttributeAsBase64(attrs, "thumbnailPhoto"))
                        .build());
            }
        } catch (NamingException | IOException e) {
            log.error("Error loading users from Active Directory: {}", e.getMessage(), e);
            loadFailed = true;
        }
        
        if (skippedWithoutAccountName > 0) {
            log.info("Skipped {} entries without 'sAMAccountName' attribute", skippedWithoutAccountName);
        }
        log.info("Loaded {} users from Active Directory", users.size());
        return dnToUserId;
    }
    
    private void loadGroups(Map<String, String> dnToUserId) {
        // A blank group search base falls back to the base DN, as it does for users.
        String searchBase = StringUtils.defaultIfBlank(config.getGroupSearchBase(), config.getBaseDn());
        String filter = "(objectClass=group)";
        
        log.info("Loading groups: search base '{}', filter '{}', queried attributes {}",
                searchBase,
                filter,
                Arrays.toString(GROUP_ATTRIBUTES));
        try {
            List<SearchResult> results = searchWithPaging(searchBase, filter, GROUP_ATTRIBUTES);
            log.info("Group search returned {} entries", results.size());
            for (SearchResult result : results) {
                Attributes attrs = result.getAttributes();
                
                String id = getStringAttribute(attrs, "sAMAccountName");
                if (StringUtils.isBlank(id)) {
                    log.info("Skipping group entry '{}' without 'sAMAccountName' attribute",
                            result.getNameInNamespace());
                    continue;
                }
                
                List<String> memberDns = getMemberDns(attrs, result.getNameInNamespace());
                // Member DNs that match no loaded user are dropped, for example nested groups or
                // users without mail, so memberIds can be shorter than memberDns.
                List<String> memberIds = memberDns.stream()
                        .map(dn -> dnToUserId.get(dn.toLowerCase()))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                log.info("Group '{}': {} member entries, {} resolved to loaded users",
                        id,
                        memberDns.size(),
                        memberIds.size());
                
                groups.add(new Group(id,
                        getStringAttribute(attrs, "mail"),
                        getStringAttribute(attrs, "cn"),
                        memberIds));
            }
        } catch (NamingException | IOException e) {
            log.error("Error loading groups from Active Directory: {}", e.getMessage(), e);
            loadFailed = true;
        }
        log.info("Loaded {} groups from Active Directory", groups.size());
    }
    
    /**
     * Active Directory returns large member lists under ranged names such as "member;range=0-1499",
     * so the remaining ranges are read from the group entry until the last one ends with "*".
     */
    private List<String> getMemberDns(Attributes attrs, String groupDn) throws NamingException {
        // Values under the plain name "member" are taken first. If the member list is ranged, this
        // attribute is absent and the list starts empty.
        List<String> memberDns = getMultiStringAttribute(attrs, "member");
        Attributes current = attrs;
        while (true) {
            String rangedId = null;
            NamingEnumeration<String> ids = current.getIDs();
            // All IDs are scanned and the last ranged name seen is kept; a response carries at
            // most one ranged chunk of "member".
            while (ids.hasMore()) {
                String attrId = ids.next();
                if (attrId.toLowerCase().startsWith("member;range=")) {
                    rangedId = attrId;
                }
            }
            if (Objects.isNull(rangedId)) {
                return memberDns;
            }
            memberDns.addAll(getMultiStringAttribute(current, rangedId));
            // A trailing "*" marks the final chunk, as in "member;range=1500-*".
            if (rangedId.endsWith("*")) {
                return memberDns;
            }
            // For "member;range=0-1499" the upper bound is 1499, so the next request asks for
            // "member;range=1500-*". The server answers with the next chunk under its own ranged
            // name, and the loop repeats on that response.
            int next = Integer.parseInt(rangedId.substring(rangedId.lastIndexOf('-') + 1)) + 1;
            current = ldapContext.getAttributes(new LdapName(groupDn), new String[]{"member;range=" + next + "-*"});
        }
    }
    
    private void loadDomains() {
        // Produces one domain whose id and name are both the value derived from the DN, or no
        // domain when the base DN has no DC parts.
        String domain = deriveDomainFromBaseDn(config.getBaseDn());
        if (StringUtils.isNotBlank(domain)) {
            log.info("Derived domain '{}' from base DN '{}'", domain, config.getBaseDn());
            domains.add(new Domain(domain, domain));
        } else {
            log.info("No domain could be derived from base DN '{}'", config.getBaseDn());
        }
    }
    
    /**
     * Joins the values of the DC components in order. For example, "OU=Staff,DC=corp,DC=example"
     * gives "corp.example", and a DN with no DC component gives an empty string.
     */
    private String deriveDomainFromBaseDn(String baseDn) {
        return Arrays.stream(baseDn.split(","))
                .filter(part -> part.trim().toUpperCase().startsWith("DC="))
                .map(part -> part.trim().substring(3))
                .collect(Collectors.joining("."));
    }
    
    /**
     * Returns the value of the first CN component, for example "Sales" from
     * "CN=Sales,OU=Groups,DC=corp". If there is no CN component, the whole DN is returned.
     */
    private String extractCn(String dn) {
        return Arrays.stream(dn.split(","))
                .filter(part -> part.trim().toUpperCase().startsWith("CN="))
                .findFirst()
                .map(part -> part.trim().substring(3))
                .orElse(dn);
    }
    
    /**
     * Runs the same subtree search once per page and collects every entry in one list. The
     * server's cookie from each response is sent back with the next request until no cookie comes
     * back.
     */
    private List<SearchResult> searchWithPaging(String searchBase, String filter, String[] attributes)
            throws NamingException, IOException {
        
        ArrayList<SearchResult> results = new ArrayList<>();
        
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchControls.setReturningAttributes(attributes);
        
        // A null cookie on the first request asks the server for the first page.
        byte[] cookie = null;
        int page = 0;
        do {
            // The control is non-critical, so a server that does not support paging still answers.
            // It then returns no response control, and the loop ends after one pass.
            ldapContext.setRequestControls(new Control[]{
                    new PagedResultsControl(PAGE_SIZE, cookie, Control.NONCRITICAL)
            });
            NamingEnumeration<SearchResult> namingEnum = ldapContext.search(searchBase, filter, searchControls);
            int sizeBeforePage = results.size();
            try {
                while (namingEnum.hasMore()) {
                    results.add(namingEnum.next());
                }
            } catch (PartialResultException e) {
                log.debug("Ignoring referral during LDAP search: {}", e.getMessage());
            }
            page++;
            log.info("Search page {} fetched {} entries (total {})",
                    page,
                    results.size() - sizeBeforePage,
                    results.size());
            
            // The cookie is reset before each response is read, so a missing paging control or a
            // null cookie, which marks the last page, ends the loop.
            cookie = null;
            Control[] responseControls = ldapContext.getResponseControls();
            if (Objects.nonNull(responseControls)) {
                for (Control control : responseControls) {
                    if (control instanceof PagedResultsResponseControl prc) {
                        cookie = prc.getCookie();
                    }
                }
            }
        } while (Objects.nonNull(cookie));
        
        return results;
    }
    
    /**
     * Returns only the first value of the attribute as a string. It returns null when the
     * attribute is absent, has no value, or cannot be read.
     */
    private String getStringAttribute(Attributes attrs, String name) {
        try {
            Attribute attr = attrs.get(name);
            if (Objects.isNull(attr)) {
                return null;
            }
            Object value = attr.get();
            return Objects.isNull(value) ? null : value.toString();
        } catch (NamingException e) {
            log.trace("Could not get attribute '{}': {}", name, e.getMessage());
            return null;
        }
    }
    
    /**
     * Returns the first value from the multi-value reader, or null when that reader yields no
     * values.
     */
    private String getFirstAttribute(Attributes attrs, String name) {
        return getMultiStringAttribute(attrs, name).stream()
                .findFirst()
                .orElse(null);
    }
    
    /**
     * Collects every non-null value as a string. An absent attribute or a read error gives an
     * empty list, never null.
     */
    private List<String> getMultiStringAttribute(Attributes attrs, String name) {
        ArrayList<String> values = new ArrayList<>();
        try {
            Attribute attr = attrs.get(name);
            if (Objects.isNull(attr)) {
                return values;
            }
            NamingEnumeration<?> attrEnum = attr.getAll();
            while (attrEnum.hasMore()) {
                Object value = attrEnum.next();
                if (Objects.nonNull(value)) {
                    values.add(value.toString());
                }
            }
        } catch (NamingException e) {
            log.trace("Could not get multi-value attribute '{}': {}", name, e.getMessage());
        }
        return values;
    }
    
    /**
     * Returns the first value Base64-encoded, or null when the attribute is absent, empty or
     * unreadable.
     */
    private String getBytesAttributeAsBase64(Attributes attrs, String name) {
        try {
            Attribute attr = attrs.get(name);
            if (Objects.isNull(attr)) {
                return null;
            }
            Object value = attr.get();
            if (Objects.isNull(value)) {
                return null;
            }
            // If the provider hands back a String instead of raw bytes, the bytes of that string
            // in the platform default charset are encoded.
            byte[] bytes = (value instanceof byte[] byteArray) ? byteArray : value.toString().getBytes();
            return Base64.getEncoder().encodeToString(bytes);
        } catch (NamingException e) {
            log.trace("Could not get binary attribute '{}': {}", name, e.getMessage());
            return null;
        }
    }
    
    /**
     * The internal lists are returned as they are, so close clearing them also empties what
     * earlier callers hold.
     */
    @Override
    public List<User> getAllUsers() {
        return users;
    }
    
    @Override
    public List<Group> getAllGroups() {
        return groups;
    }
    
    @Override
    public List<Domain> getAllDomains() {
        return domains;
    }
    
    /**
     * No aliases are looked up from Active Directory, so every email gives an empty list.
     */
    @Override
    public List<Alias> getAliasesForEmail(String email) {
        return List.of();
    }
    
    @Override
    public DirectoryConnectionResult testConnection() {
        return connectionResult;
    }
    
    /**
     * Clears the loaded data before closing the context. A close error is only logged, so close
     * does not throw.
     */
    @Override
    public void close() {
        users.clear();
        groups.clear();
        domains.clear();
        if (Objects.nonNull(ldapContext)) {
            try {
                ldapContext.close();
            } catch (NamingException e) {
                log.warn("Error closing LDAP context: {}", e.getMessage());
            }
        }
    }
}
