package msh.app.lib.settings.legacy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import msh.app.lib.userattributes.UserAttributeType;

import org.w3c.dom.Element;

/**
 * Turns the variable notation a legacy settings file keeps into the notation this
 * product writes.
 *
 * Legacy settings mark substitutions as {@code ${...}}, directory attributes as
 * {@code ${ldap:Label}}, and also use bare {@code $NAME} variables.
 *
 * Legacy {@code ${ldap:...}} tokens are mapped onto current {@code {...}}
 * placeholders via the legacy settings' own {@code ldap-conf} schema, falling
 * back to the labels shipped by default.
 */
final class LegacyVariableSyntax {
    /**
     * Matches "${...}" with no nested braces, so "${a{b}}" is not taken whole; group 1 is the text
     * between the braces, possibly empty.
     */
    private static final Pattern LEGACY_VARIABLE =
            Pattern.compile("\\$\\{([^{}]*)\\}");
    // Braces not preceded by "$", i.e. placeholders that are not legacy variables.
    private static final Pattern OWN_BRACES =
            Pattern.compile("(?<!\\$)\\{[^{}]*\\}");
    /**
     * Kept alongside BARE_VARIABLES; rewrite and holdsVariables never read it.
     */
    private static final String LEGACY_SUBJECT = "$SUBJECT";
    private static final String SUBJECT = "{message:subject}";
    private static final String LDAP = "ldap:";

    /**
     * Only upper-case letters up to a word boundary: "$SUBJECTLINE" captures "SUBJECTLINE", which
     * is not in BARE_VARIABLES and so stays as it is.
     */
    private static final Pattern BARE_VARIABLE = Pattern.compile("\\$([A-Z]+)\\b");
    private static final Map<String, String> BARE_VARIABLES = Map.ofEntries(
            Map.entry("SUBJECT", SUBJECT),
            Map.entry("EMAIL", tokenOf(UserAttributeType.MAIL)),
            Map.entry("FIRSTNAME", tokenOf(UserAttributeType.FIRST_NAME)),
            Map.entry("LASTNAME", tokenOf(UserAttributeType.LAST_NAME)),
            Map.entry("ORGANISATION", tokenOf(UserAttributeType.COMPANY)),
            Map.entry("STREET", tokenOf(UserAttributeType.STREET_ADDRESS)),
            Map.entry("CITY", tokenOf(UserAttributeType.CITY)),
            Map.entry("POSTALCODE", tokenOf(UserAttributeType.POSTAL_CODE)),
            Map.entry("STATE", tokenOf(UserAttributeType.STATE)),
            Map.entry("PHONE", tokenOf(UserAttributeType.PHONE_NUMBER)),
            Map.entry("MOBILE", tokenOf(UserAttributeType.MOBILE_NUMBER)),
            Map.entry("FAX", tokenOf(UserAttributeType.FAX_NUMBER)));

    /** The directory attributes the legacy labels stand for by default. */
    // Keyed without case, so a schema entry in another case replaces the shipped one.
    private static final Map<String, String> SHIPPED_LABELS = caseInsensitive(Map.ofEntries(
            Map.entry("CommonName", "cn"),
            Map.entry("Name", "cn"),
            Map.entry("DisplayName", "displayName"),
            Map.entry("FirstName", "givenName"),
            Map.entry("LastName", "sn"),
            Map.entry("MiddleInitial", "initials"),
            Map.entry("Mail", "mail"),
            Map.entry("DeliveryAddress", "mail"),
            Map.entry("Phone", "telephoneNumber"),
            Map.entry("Mobile", "mobile"),
            Map.entry("HomePhone", "homePhone"),
            Map.entry("Pager", "pager"),
            Map.entry("Fax", "facsimileTelephoneNumber"),
            Map.entry("Street", "streetAddress"),
            Map.entry("Address", "street"),
            Map.entry("City", "l"),
            Map.entry("State", "st"),
            Map.entry("PostalCode", "postalCode"),
            Map.entry("Country", "co"),
            Map.entry("JobTitle", "title"),
            Map.entry("Department", "department"),
            Map.entry("Company", "company"),
            Map.entry("Description", "description"),
            Map.entry("Notes", "zimbraNotes"),
            Map.entry("Id", "objectGUID"),
            Map.entry("DistinguishedName", "distinguishedName"),
            Map.entry("MailAlias", "zimbraMailAlias")));

    /** The directory attributes this product can resolve, by lower-cased name. */
    private static final Map<String, UserAttributeType> ATTRIBUTES = caseInsensitive(Map.ofEntries(
            Map.entry("cn", UserAttributeType.DISPLAY_NAME),
            Map.entry("displayName", UserAttributeType.DISPLAY_NAME),
            Map.entry("givenName", UserAttributeType.FIRST_NAME),
            Map.entry("sn", UserAttributeType.LAST_NAME),
            Map.entry("initials", UserAttributeType.MIDDLE_INITIAL),
            Map.entry("mail", UserAttributeType.MAIL),
            Map.entry("zimbraMailDeliveryAddress", UserAttributeType.MAIL),
            Map.entry("telephoneNumber", UserAttributeType.PHONE_NUMBER),
            Map.entry("mobile", UserAttributeType.MOBILE_NUMBER),
            Map.entry("homePhone", UserAttributeType.HOME_PHONE),
            Map.entry("pager", UserAttributeType.PAGER),
            Map.entry("facsimileTelephoneNumber", UserAttributeType.FAX_NUMBER),
            Map.entry("streetAddress", UserAttributeType.STREET_ADDRESS),
            Map.entry("street", UserAttributeType.STREET_ADDRESS),
            Map.entry("l", UserAttributeType.CITY),
            Map.entry("st", UserAttributeType.STATE),
            Map.entry("postalCode", UserAttributeType.POSTAL_CODE),
            Map.entry("co", UserAttributeType.COUNTRY),
            Map.entry("c", UserAttributeType.COUNTRY),
            Map.entry("title", UserAttributeType.JOB_TITLE),
            Map.entry("department", UserAttributeType.DEPARTMENT),
            Map.entry("company", UserAttributeType.COMPANY),
            Map.entry("description", UserAttributeType.DESCRIPTION),
            Map.entry("zimbraNotes", UserAttributeType.NOTES),
            Map.entry("info", UserAttributeType.NOTES),
            Map.entry("objectGUID", UserAttributeType.ID),
            Map.entry("zimbraId", UserAttributeType.ID),
            Map.entry("employeeID", UserAttributeType.EMPLOYEE_ID),
            Map.entry("employeeNumber", UserAttributeType.EMPLOYEE_ID),
            Map.entry("physicalDeliveryOfficeName", UserAttributeType.OFFICE)));

    /**
     * Lower-cased label to directory attribute name; built per settings file, so schema entries
     * from one file never leak into another.
     */
    private final Map<String, String> labels;
    private final LegacyImportReport report;

    private LegacyVariableSyntax(Map<String, String> labels, LegacyImportReport report) {
        this.labels = labels;
        this.report = report;
    }

    /** The variable mapping a legacy settings file implies, from its own schema. */
    static LegacyVariableSyntax forSettings(Element legacyRoot, LegacyImportReport report) {
        // Copy first so the shipped map stays unchanged; schema entries then override shipped ones
        // of the same label, in any case.
        var labels = new HashMap<String, String>(SHIPPED_LABELS);
        // Walks ldap-conf/schema/attributes-list/attribute; a later attribute with the same
        // lower-cased name replaces an earlier one.
        LegacyRuleTranslator.childElements(legacyRoot).stream()
                .filter(el -> el.getNodeName().equals("ldap-conf"))
                .flatMap(el -> LegacyRuleTranslator.childElements(el).stream())
                .filter(el -> el.getNodeName().equals("schema"))
                .flatMap(el -> LegacyRuleTranslator.childElements(el).stream())
                .filter(el -> el.getNodeName().equals("attributes-list"))
                .flatMap(el -> LegacyRuleTranslator.childElements(el).stream())
                .filter(el -> el.getNodeName().equals("attribute"))
                .forEach(el -> labels.put(el.getAttribute("name").toLowerCase(Locale.ROOT),
                        el.getAttribute("value")));
        return new LegacyVariableSyntax(labels, report);
    }

    /** A mapping resting on the labels this product ships with. */
    static LegacyVariableSyntax shipped(LegacyImportReport report) {
        // A fresh copy per instance, so each mapping owns its own labels.
        return new LegacyVariableSyntax(new HashMap<>(SHIPPED_LABELS), report);
    }

    /** The current notation for a text carrying the legacy one. */
    String rewrite(String text) {
        // Null and empty text come back as given, so callers may pass absent template fields
        // straight through.
        if (Objects.isNull(text) || text.isEmpty()) {
            return text;
        }
        // Legacy braces go first: the bare pass would otherwise see "$" in "${...}" but cannot
        // match it, since "{" is not an upper-case letter; after this pass no "$" from a "${...}"
        // remains.
        String rewritten = LEGACY_VARIABLE.matcher(text)
                .replaceAll(match -> Matcher.quoteReplacement(token(match.group(1))));
        // Only known bare variables are replaced; any other "$" text is left untouched.
        return BARE_VARIABLE.matcher(rewritten).replaceAll(match ->
                Matcher.quoteReplacement(BARE_VARIABLES.getOrDefault(match.group(1), match.group(0))));
    }

    private static String tokenOf(UserAttributeType attribute) {
        return "{" + attribute.getPlaceholder() + "}";
    }

    /** Whether the text holds legacy variables, ${...} or known bare ones. */
    static boolean holdsVariables(String text) {
        // Null holds nothing, so callers need no null check.
        if (Objects.isNull(text)) {
            return false;
        }
        if (LEGACY_VARIABLE.matcher(text).find()) {
            return true;
        }
        var bare = BARE_VARIABLE.matcher(text);
        // Every bare match is tried, because an unknown one such as "$HOME" must not hide a later
        // known one.
        while (bare.find()) {
            if (BARE_VARIABLES.containsKey(bare.group(1))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text holds {...} placeholders not written as legacy variables. */
    static boolean holdsOwnBraces(String text) {
        // The lookbehind skips "${...}", so a text holding only legacy variables answers false
        // here.
        return !Objects.isNull(text) && OWN_BRACES.matcher(text).find();
    }

    private String token(String path) {
        // "ldap:" is matched without case, so "${LDAP:Mail}" is a directory token too; anything
        // else keeps its inner text, e.g. "${foo}" becomes "{foo}".
        if (!path.regionMatches(true, 0, LDAP, 0, LDAP.length())) {
            return "{" + path + "}";
        }
        // Trimmed so "${ldap: Mail }" resolves like "${ldap:Mail}".
        String label = path.substring(LDAP.length()).trim();
        return userAttribute(label).map(attribute -> "{" + attribute.getPlaceholder() + "}")
                .orElseGet(() -> {
                    // Unresolved labels keep their full path, e.g. "{ldap:Foo}", and are noted on
                    // the report once per occurrence.
                    report.note("${%s} is a directory attribute this product has no token for; it was left as it was and shows nothing until it is replaced in the template".formatted(path));
                    return "{" + path + "}";
                });
    }

    /** The attribute a legacy label stands for in this environment, if known. */
    private Optional<UserAttributeType> userAttribute(String label) {
        // Labels and attribute names are stored lower-cased, so lookups must lower-case too; with
        // the shipped labels, "City" gives "l", then CITY.
        String key = label.toLowerCase(Locale.ROOT);
        // A label resolves through the directory attribute it names; failing that,
        // the label is tried as an attribute name itself.
        return Optional.ofNullable(labels.get(key))
                .map(attribute -> ATTRIBUTES.get(attribute.toLowerCase(Locale.ROOT)))
                .or(() -> Optional.ofNullable(ATTRIBUTES.get(key)));
    }

    /** A copy of the entries with lower-cased keys. */
    private static <V> Map<String, V> caseInsensitive(Map<String, V> entries) {
        // Two keys differing only in case collapse to one entry, the last one seen winning.
        var map = new HashMap<String, V>();
        entries.forEach((key, value) -> map.put(key.toLowerCase(Locale.ROOT), value));
        return map;
    }
}
