/*
 * Connects to an OpenLDAP server over JNDI with a simple bind, reads users, groups and one derived
 * domain into in-memory lists once, and then hands those lists to callers. initialize must run
 * first: it builds the context, then loads users, which yields a lowercase DN-to-uid map that
 * group loading needs to resolve members, then derives the domain. It records a success or failure
 * result that testConnection later returns. Both the user and group loads go through one paged
 * subtree search that keeps following the server's paging cookie. close empties the shared lists
 * and releases the context.
 */
package msh.app.lib.directoryservice.service;

import static java.lang.String.format;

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
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.OpenLdapConfig;
import msh.app.lib.directoryservice.entities.Alias;
import msh.app.lib.directoryservice.entities.Domain;
import msh.app.lib.directoryservice.entities.Group;
import msh.app.lib.directoryservice.entities.User;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class OpenLdapService implements DirectoryService {

    /**
     * Number of entries requested per page in each PagedResultsControl; larger result sets are
     * fetched over several round trips.
     */
    static final int PAGE_SIZE = 1000;

    /**
     * Only these attributes are returned by the user search, so any attribute read in loadUsers
     * but missing here would come back absent and map to null.
     */
    static final String[] USER_ATTRIBUTES = {
            "uid", "mail", "givenName", "sn", "displayName",
            "description", "telephoneNumber", "mobile", "street", "l",
            "postalCode", "c", "title", "ou", "o", "employeeNumber",
            "initials", "description", "homePhone", "pager",
            "facsimileTelephoneNumber", "physicalDeliveryOfficeName",
            "st", "jpegPhoto",
    };

    /**
     * member values are full DNs, which loadGroups translates to uids through the map built by
     * loadUsers.
     */
    static final String[] GROUP_ATTRIBUTES = {
            "cn", "mail", "member"
    };

    private final OpenLdapConfig config;
    /**
     * These lists are filled once by initialize, returned as the same objects by the getters, and
     * emptied by close.
     */
    private final List<User> users = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Domain> domains = new ArrayList<>();
    /**
     * Stays null if createContext fails, which is why close checks it before closing.
     */
    private LdapContext ldapContext;
    /**
     * Null until initialize has run; testConnection returns it unchanged.
     */
    private DirectoryConnectionResult connectionResult;

    public OpenLdapService(OpenLdapConfig config) {
        this.config = config;
    }

    /**
     * Connection failures arrive as NamingException from createContext, while load failures arrive
     * as IllegalStateException wrapped by the loaders, so each case gets its own failure message.
     */
    @Override
    public void initialize() {
        try {
            this.ldapContext = createContext();
            loadAll();
            this.connectionResult = DirectoryConnectionResult.success("Connected to OpenLDAP");
        } catch (NamingException namingException) {
            // Uses the message of the wrapped cause when there is one, and otherwise falls back to
            // fixed text.
            String causeMessage = Optional.ofNullable(namingException.getCause())
                    .map(Throwable::getMessage)
                    .orElse("No additional details");
            log.error("Failed to connect to OpenLDAP at {}:{}: {}",
                    config.getHost(), config.getPort(), causeMessage, namingException);
            this.connectionResult = DirectoryConnectionResult.failure(
                    format("Failed to connect to OpenLDAP at %s:%d - %s",
                            config.getHost(), config.getPort(), causeMessage));
        } catch (IllegalStateException loadException) {
            this.connectionResult = DirectoryConnectionResult.failure(
                    format("Failed to load data from OpenLDAP at %s:%d - %s",
                            config.getHost(), config.getPort(), loadException.getMessage()));
        }
    }

    private LdapContext createContext() throws NamingException {
        // useSsl switches both the URL scheme and the SECURITY_PROTOCOL setting below, so the two
        // always agree.
        String protocol = config.isUseSsl() ? "ldaps" : "ldap";
        String url = format("%s://%s:%d", protocol, config.getHost(), config.getPort());

        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, config.getBindDn());
        env.put(Context.SECURITY_CREDENTIALS, config.getPassword());
        // Referrals are not followed; a server that returns them causes a PartialResultException,
        // which searchWithPaging tolerates.
        env.put(Context.REFERRAL, "ignore");
        if (config.isUseSsl()) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        env.put("java.naming.ldap.version", "3");
        // Pooling is disabled, so this context uses its own connection rather than a shared pooled
        // one.
        env.put("com.sun.jndi.ldap.connect.pool", "false");

        log.info("Connecting to OpenLDAP at {} as '{}'", url, config.getBindDn());
        InitialLdapContext ctx = new InitialLdapContext(env, null);
        // reconnect(null) rebinds with the environment's credentials and no connection controls,
        // so a bind problem surfaces here as a NamingException handled by initialize.
        ctx.reconnect(null);
        log.info("Connected to OpenLDAP at {}", url);
        return ctx;
    }

    /**
     * Order matters: loadGroups needs the DN map produced by loadUsers to turn member DNs into
     * user ids.
     */
    private void loadAll() {
        Map<String, String> dnToUserId = loadUsers();
        loadGroups(dnToUserId);
        loadDomains();
        log.info("OpenLDAP loading finished: {} users, {} groups, {} domains",
                users.size(), groups.size(), domains.size());
    }

    private Map<String, String> loadUsers() {
        // A blank user search base falls back to the base DN, so with userSearchBase "" and baseDn
        // "dc=example,dc=org" the search runs from "dc=example,dc=org".
        String searchBase = StringUtils.defaultIfBlank(config.getUserSearchBase(), config.getBaseDn());
        // Only inetOrgPerson entries that have some mail value are returned; people without mail
        // never become users or group members.
        String filter = "(&(objectClass=inetOrgPerson)(mail=*))";
        Map<String, String> dnToUserId = new HashMap<>();

        log.info("Loading users: search base '{}', filter '{}', queried attributes {}",
                searchBase, filter, Arrays.toString(USER_ATTRIBUTES));
        int skippedWithoutUid = 0;
        try {
            List<SearchResult> results = searchWithPaging(searchBase, filter, USER_ATTRIBUTES);
            log.info("User search returned {} entries", results.size());

            for (SearchResult result : results) {
                Attributes attrs = result.getAttributes();
                String id = getStringAttribute(attrs, "uid");
                // Entries without a uid are counted and dropped, so they are also absent from the
                // DN map and cannot be resolved as group members.
                if (StringUtils.isBlank(id)) {
                    skippedWithoutUid++;
                    continue;
                }

                // Keys are lowercased, and loadGroups lowercases member DNs too, so
                // "uid=Ann,ou=People,dc=example,dc=org" matches
                // "uid=ann,ou=people,dc=example,dc=org"; only letter case is normalized, not
                // spacing.
                String dn = result.getNameInNamespace();
                if (StringUtils.isNotBlank(dn)) {
                    dnToUserId.put(dn.toLowerCase(), id);
                }

                // Both notes and description are filled from the same description attribute, and
                // each string field takes only the first value of a multi-valued attribute.
                users.add(User.builder()
                        .id(id)
                        .email(getStringAttribute(attrs, "mail"))
                        .firstName(getStringAttribute(attrs, "givenName"))
                        .lastName(getStringAttribute(attrs, "sn"))
                        .displayName(getStringAttribute(attrs, "displayName"))
                        .notes(getStringAttribute(attrs, "description"))
                        .phoneNumber(getStringAttribute(attrs, "telephoneNumber"))
                        .mobileNumber(getStringAttribute(attrs, "mobile"))
                        .streetAddress(getStringAttribute(attrs, "street"))
                        .city(getStringAttribute(attrs, "l"))
                        .postalCode(getStringAttribute(attrs, "postalCode"))
                        .country(getStringAttribute(attrs, "c"))
                        .jobTitle(getStringAttribute(attrs, "title"))
                        .department(getStringAttribute(attrs, "ou"))
                        .company(getStringAttribute(attrs, "o"))
                        .employeeId(getStringAttribute(attrs, "employeeNumber"))
                        .middleInitial(getStringAttribute(attrs, "initials"))
                        .description(getStringAttribute(attrs, "description"))
                        .homePhone(getStringAttribute(attrs, "homePhone"))
                        .pager(getStringAttribute(attrs, "pager"))
                        .faxNumber(getStringAttribute(attrs, "facsimileTelephoneNumber"))
                        .office(getStringAttribute(attrs, "physicalDeliveryOfficeName"))
                        .state(getStringAttribute(attrs, "st"))
                        .photo(getBytesAttributeAsBase64(attrs, "jpegPhoto"))
                        .build());
            }
        } catch (NamingException | IOException e) {
            log.error("Error loading users from OpenLDAP: {}", e.getMessage(), e);
            // Wrapping in IllegalStateException lets initialize record a load failure; loadGroups
            // and loadDomains are then skipped.
            throw new IllegalStateException("Error loading users: " + e.getMessage(), e);
        }

        if (skippedWithoutUid > 0) {
            log.info("Skipped {} entries without 'uid' attribute", skippedWithoutUid);
        }
        log.info("Loaded {} users from OpenLDAP", users.size());
        return dnToUserId;
    }

    private void loadGroups(Map<String, String> dnToUserId) {
        // Same fallback rule as users: a blank group search base means searching from the base DN.
        String searchBase = StringUtils.defaultIfBlank(config.getGroupSearchBase(), config.getBaseDn());
        String filter = "(objectClass=groupOfNames)";

        log.info("Loading groups: search base '{}', filter '{}', queried attributes {}",
                searchBase, filter, Arrays.toString(GROUP_ATTRIBUTES));
        try {
            List<SearchResult> results = searchWithPaging(searchBase, filter, GROUP_ATTRIBUTES);
            log.info("Group search returned {} entries", results.size());

            for (SearchResult result : results) {
                Attributes attrs = result.getAttributes();
                String id = getStringAttribute(attrs, "cn");
                if (StringUtils.isBlank(id)) {
                    log.info("Skipping group entry '{}' without 'cn' attribute", result.getNameInNamespace());
                    continue;
                }

                // Member DNs with no entry in the map are dropped silently, for example members
                // outside the user search base or users skipped for a missing uid, so three member
                // DNs can resolve to only two ids.
                List<String> memberDns = getMultiStringAttribute(attrs, "member");
                List<String> memberIds = memberDns.stream()
                        .map(dn -> dnToUserId.get(dn.toLowerCase()))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());

                log.info("Group '{}': {} member entries, {} resolved to loaded users",
                        id, memberDns.size(), memberIds.size());

                // The cn value is passed as both the first and third constructor argument; mail
                // may be null when the group has none.
                groups.add(new Group(id, getStringAttribute(attrs, "mail"), id, memberIds));
            }
        } catch (NamingException | IOException e) {
            log.error("Error loading groups from OpenLDAP: {}", e.getMessage(), e);
            throw new IllegalStateException("Error loading groups: " + e.getMessage(), e);
        }
        log.info("Loaded {} groups from OpenLDAP", groups.size());
    }

    private void loadDomains() {
        // At most one domain is ever added, derived purely from the configured base DN, not read
        // from the directory.
        String domain = deriveDomainFromBaseDn(config.getBaseDn());
        if (StringUtils.isNotBlank(domain)) {
            log.info("Derived domain '{}' from base DN '{}'", domain, config.getBaseDn());
            domains.add(new Domain(domain, domain));
        } else {
            log.info("No domain could be derived from base DN '{}'", config.getBaseDn());
        }
    }

    /**
     * Keeps only the DC components, case-insensitively, and joins their values with dots:
     * "dc=example, DC=org" gives "example.org", while "ou=x,o=y" gives "", which means no domain
     * is added.
     */
    private String deriveDomainFromBaseDn(String baseDn) {
        return Arrays.stream(baseDn.split(","))
                .filter(part -> part.trim().toUpperCase().startsWith("DC="))
                .map(part -> part.trim().substring(3))
                .collect(Collectors.joining("."));
    }

    /**
     * Runs the same subtree search once per page and accumulates every page's entries into one
     * list; it relies on the shared ldapContext having been created.
     */
    private List<SearchResult> searchWithPaging(String searchBase, String filter, String[] attributes)
            throws NamingException, IOException {
        var results = new ArrayList<SearchResult>();
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchControls.setReturningAttributes(attributes);

        byte[] cookie = null;
        int page = 0;
        do {
            // Request controls are set on the shared context before each search; the first page
            // sends a null cookie, and each later page sends the cookie returned by the previous
            // one.
            ldapContext.setRequestControls(new Control[]{
                    new PagedResultsControl(PAGE_SIZE, cookie, false)
            });

            NamingEnumeration<SearchResult> namingEnum =
                    ldapContext.search(searchBase, filter, searchControls);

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
                    page, results.size() - sizeBeforePage, results.size());

            // Reset before reading the response, so a missing paging response control ends the
            // loop instead of repeating the last cookie.
            cookie = null;
            Control[] responseControls = ldapContext.getResponseControls();
            if (Objects.nonNull(responseControls)) {
                for (Control control : responseControls) {
                    if (control instanceof PagedResultsResponseControl prc) {
                        // The JDK returns a null cookie once the server signals the last page,
                        // which stops the loop.
                        cookie = prc.getCookie();
                    }
                }
            }
        } while (Objects.nonNull(cookie));

        return results;
    }

    /**
     * Returns the first value as a string, or null when the attribute is absent, holds no value,
     * or cannot be read.
     */
    private String getStringAttribute(Attributes attrs, String name) {
        try {
            Attribute attr = attrs.get(name);
            if (Objects.isNull(attr)) return null;
            Object value = attr.get();
            return Objects.isNull(value) ? null : value.toString();
        } catch (NamingException e) {
            log.trace("Could not get attribute '{}': {}", name, e.getMessage());
            return null;
        }
    }

    /**
     * Collects every non-null value and returns an empty list rather than null; after a read error
     * it returns whatever it had gathered so far.
     */
    private List<String> getMultiStringAttribute(Attributes attrs, String name) {
        var values = new ArrayList<String>();
        try {
            Attribute attr = attrs.get(name);
            if (Objects.isNull(attr)) return values;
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

    // Binary values are encoded as is; anything else falls back to its string bytes.
    private String getBytesAttributeAsBase64(Attributes attrs, String name) {
        try {
            Attribute attr = attrs.get(name);
            if (Objects.isNull(attr)) return null;
            Object value = attr.get();
            if (Objects.isNull(value)) return null;
            // The string fallback uses the platform default charset, so non-ASCII text values can
            // encode differently across platforms.
            byte[] bytes = value instanceof byte[] b ? b : value.toString().getBytes();
            return Base64.getEncoder().encodeToString(bytes);
        } catch (NamingException e) {
            log.trace("Could not get binary attribute '{}': {}", name, e.getMessage());
            return null;
        }
    }

    /**
     * Returns the internal list itself, so it is empty before initialize and becomes empty after
     * close.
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
     * Aliases are never read from LDAP, so every email gets an empty immutable list.
     */
    @Override
    public List<Alias> getAliasesForEmail(String email) {
        return List.of();
    }

    /**
     * Reports the result stored by initialize rather than contacting the server again, and returns
     * null if initialize was never called.
     */
    @Override
    public DirectoryConnectionResult testConnection() {
        return connectionResult;
    }

    /**
     * Clearing the lists also empties any list a caller got from the getters, because those are
     * the same objects.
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
                // A close failure is only logged, not thrown; ldapContext keeps its reference
                // afterwards.
                log.warn("Error closing LDAP context: {}", e.getMessage());
            }
        }
    }
}
