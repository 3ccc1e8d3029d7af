/*
 * Registers the admin panel's online help URLs in the static OnlineHelp registry. configure first
 * stores two site base addresses. It then picks a base: a local address for the "dev" profile,
 * otherwise the stored docs site. It joins that base, a fixed docs segment, a version derived from
 * the app version and each relative page path into one absolute URL per OnlineHelpUrl key. The
 * relative paths come from five fixed maps that prepareUrls merges into one, and the page keyed by
 * DOCS_MAIN then becomes the registry's fallback URL.
 */
package msh.pm.admin;

import static java.util.Map.entry;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;

import msh.lib.base.VersionInfo;
import msh.lib.base.iface.IVersionInfo;
import msh.lib.ui.onlinehelp.OnlineHelp;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

@UtilityClass
public class OnlineHelpConfiguration {
    /**
     * Base used instead of the docs site when the profile is "dev". It has no trailing slash
     * because the URL pattern in configure adds the separator itself.
     */
    private final String LOCALHOST_URL = "http://localhost:3000";
    /**
     * Path segment placed between the base and the version in every page URL built by configure.
     */
    private final String DOCS_PREFIX = "docs";

    /**
     * Each call recomputes every page entry from profile and appVersion. The profile is compared
     * exactly and case-sensitively with "dev", so null, "DEV" or any other value selects the docs
     * site.
     */
    public void configure(String profile, IVersionInfo appVersion) {
        OnlineHelp.put(OnlineHelpUrl.MSHSOFTWARE_COM, "https://www.vendor-home.example");
        // This put has to come before the get in the prefix choice below, which reads this value
        // back as the non-dev base.
        OnlineHelp.put(OnlineHelpUrl.POSTFIXMILTER_COM, "https://www.product-docs.example");

        String fullPrefix = "dev".equals(profile)
                ? LOCALHOST_URL
                : OnlineHelp.get(OnlineHelpUrl.POSTFIXMILTER_COM);
        // The version segment comes from VersionInfo.docsVersion rather than from appVersion
        // itself, so every page URL built below carries that same derived value.
        String version = VersionInfo.docsVersion(appVersion);

        // Four segments joined by single slashes: base, "docs", version, then the relative path.
        // The relative paths in the maps below therefore must not start with a slash, or the URL
        // would carry a doubled one.
        String fullUrlPattern = "%s/%s/%s/%s";
        prepareUrls().forEach((k, url) -> OnlineHelp.put(k, fullUrlPattern.formatted(fullPrefix, DOCS_PREFIX, version, url)));

        OnlineHelp.setFallbackUrl(OnlineHelp.get(OnlineHelpUrl.DOCS_MAIN));
    }

    /**
     * Relative paths for the signature rules section: the panel, each wizard step, and each
     * condition page nested under "conditions/".
     */
    private Map<OnlineHelpUrl, String> prepareSignatureRulesUrls() {
        // Map.ofEntries fails at build time with IllegalArgumentException on a repeated key and
        // with NullPointerException on a null key or value. The map it returns is immutable.
        return Map.ofEntries(
                entry(OnlineHelpUrl.SIGNATURE_RULES_PANEL, "admin-panel/signature-rules/sig-rules"),

                entry(OnlineHelpUrl.SIGNATURE_RULES_WIZARD_SIGNATURE, "admin-panel/signature-rules/signature"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_WIZARD_CONDITIONS, "admin-panel/signature-rules/conditions"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_WIZARD_POSITIONING, "admin-panel/signature-rules/positioning"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_WIZARD_SCHEDULER, "admin-panel/signature-rules/scheduler"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_WIZARD_NAME, "admin-panel/signature-rules/name"),

                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_ALL_MESSAGES, "admin-panel/signature-rules/conditions/all-messages"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_DIRECTION, "admin-panel/signature-rules/conditions/message-direction"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_TYPE, "admin-panel/signature-rules/conditions/message-type"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_SENDER, "admin-panel/signature-rules/conditions/message-sender"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_RECIPIENT, "admin-panel/signature-rules/conditions/message-recipient"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_HEADER, "admin-panel/signature-rules/conditions/message-header"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_EXTERNAL_SCRIPT, "admin-panel/signature-rules/conditions/external-script"),
                entry(OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_SUBJECT_OR_BODY_CONTAINS, "admin-panel/signature-rules/conditions/message-subject-or-body-contains")
        );
    }

    /**
     * Same layout as the signature map, for disclaimer rules, with extra wizard steps for
     * duplicates and next and extra attachment-related condition pages.
     */
    private Map<OnlineHelpUrl, String> prepareDisclaimerRulesUrls() {
        // Keys here share condition names with other sections but carry the DISCLAIMER_RULES_
        // prefix, so they stay distinct from those sections' keys when prepareUrls merges the
        // maps.
        return Map.ofEntries(
                entry(OnlineHelpUrl.DISCLAIMER_RULES_PANEL, "admin-panel/disclaimer-rules/disclaim-rules"),

                entry(OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_DISCLAIMER, "admin-panel/disclaimer-rules/disclaimer"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_CONDITIONS, "admin-panel/disclaimer-rules/conditions"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_POSITION, "admin-panel/disclaimer-rules/position"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_DUPLICATES, "admin-panel/disclaimer-rules/duplicates"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_SCHEDULER, "admin-panel/disclaimer-rules/scheduler"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_NEXT, "admin-panel/disclaimer-rules/next"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_NAME, "admin-panel/disclaimer-rules/name"),

                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ALL_MESSAGES, "admin-panel/disclaimer-rules/conditions/all-messages"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_DIRECTION, "admin-panel/disclaimer-rules/conditions/message-direction"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_TYPE, "admin-panel/disclaimer-rules/conditions/message-type"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_SENDER, "admin-panel/disclaimer-rules/conditions/message-sender"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_RECIPIENT, "admin-panel/disclaimer-rules/conditions/message-recipient"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_HEADER, "admin-panel/disclaimer-rules/conditions/message-header"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ATTACHMENTS_COUNT, "admin-panel/disclaimer-rules/conditions/attachments-count"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ARCHIVE_CONTENT, "admin-panel/disclaimer-rules/conditions/archive-content"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ATTACHMENT_ENCRYPTED, "admin-panel/disclaimer-rules/conditions/attachment-encrypted"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_EXTERNAL_SCRIPT, "admin-panel/disclaimer-rules/conditions/external-script"),
                entry(OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_SUBJECT_OR_BODY_CONTAINS, "admin-panel/disclaimer-rules/conditions/message-subject-or-body-contains")
        );
    }

    /**
     * Autoresponder rules section. Its panel path ends in "auto-rules" rather than the section
     * name, and it has a protection wizard step that no other section defines.
     */
    private Map<OnlineHelpUrl, String> prepareAutoresponderRulesUrls() {
        // Same immutability and build-time duplicate and null checks as the other Map.ofEntries
        // calls.
        return Map.ofEntries(
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_PANEL, "admin-panel/autoresponder-rules/auto-rules"),

                entry(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_AUTOREPLY, "admin-panel/autoresponder-rules/autoreply"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_CONDITIONS, "admin-panel/autoresponder-rules/conditions"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_PROTECTION, "admin-panel/autoresponder-rules/protection"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_SCHEDULER, "admin-panel/autoresponder-rules/scheduler"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_NEXT, "admin-panel/autoresponder-rules/next"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_NAME, "admin-panel/autoresponder-rules/name"),

                entry(OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_ALL_MESSAGES, "admin-panel/autoresponder-rules/conditions/all-messages"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_DIRECTION, "admin-panel/autoresponder-rules/conditions/message-direction"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_TYPE, "admin-panel/autoresponder-rules/conditions/message-type"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_SENDER, "admin-panel/autoresponder-rules/conditions/message-sender"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_RECIPIENT, "admin-panel/autoresponder-rules/conditions/message-recipient"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_HEADER, "admin-panel/autoresponder-rules/conditions/message-header"),
                entry(OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_EXTERNAL_SCRIPT, "admin-panel/autoresponder-rules/conditions/external-script")
        );
    }

    /**
     * Policy rules section. Its panel maps to the section root itself, groups has its own panel
     * page, and the action pages under "actions/" use ACTION_ keys with no POLICY_RULES_ prefix.
     */
    private Map<OnlineHelpUrl, String> preparePolicyRulesUrls() {
        // Any new ACTION_ key must be unique across all five maps, because prepareUrls merges them
        // without a rule for collisions.
        return Map.ofEntries(
                entry(OnlineHelpUrl.POLICY_RULES_PANEL, "admin-panel/policy-rules"),
                entry(OnlineHelpUrl.POLICY_RULES_GROUPS_PANEL, "admin-panel/policy-rules/groups"),

                entry(OnlineHelpUrl.POLICY_RULES_WIZARD_ACTIONS, "admin-panel/policy-rules/actions"),
                entry(OnlineHelpUrl.POLICY_RULES_WIZARD_CONDITIONS, "admin-panel/policy-rules/conditions"),
                entry(OnlineHelpUrl.POLICY_RULES_WIZARD_SCHEDULER, "admin-panel/policy-rules/scheduler"),
                entry(OnlineHelpUrl.POLICY_RULES_WIZARD_NEXT, "admin-panel/policy-rules/next"),
                entry(OnlineHelpUrl.POLICY_RULES_WIZARD_NAME, "admin-panel/policy-rules/name"),

                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_ALL_MESSAGES, "admin-panel/policy-rules/conditions/all-messages"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_DIRECTION, "admin-panel/policy-rules/conditions/message-direction"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_TYPE, "admin-panel/policy-rules/conditions/message-type"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_SENDER, "admin-panel/policy-rules/conditions/message-sender"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_RECIPIENT, "admin-panel/policy-rules/conditions/message-recipient"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_RECIPIENTS_COUNT, "admin-panel/policy-rules/conditions/message-recipients-count"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_HEADER, "admin-panel/policy-rules/conditions/message-header"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_SIZE, "admin-panel/policy-rules/conditions/message-size"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_SUBJECT_OR_BODY_CONTAINS, "admin-panel/policy-rules/conditions/message-subject-or-body-contains"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_COUNTING_BASED_ON_SENDER, "admin-panel/policy-rules/conditions/message-counting-based-on-sender"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_COUNTING_BASED_ON_RECIPIENT, "admin-panel/policy-rules/conditions/message-counting-based-on-recipient"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENT_NAME, "admin-panel/policy-rules/conditions/attachment-name"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENT_TYPE, "admin-panel/policy-rules/conditions/attachment-type"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENT_SIZE, "admin-panel/policy-rules/conditions/attachment-size"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENTS_COUNT, "admin-panel/policy-rules/conditions/attachments-count"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_ARCHIVE_CONTENT, "admin-panel/policy-rules/conditions/archive-content"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENT_ENCRYPTED, "admin-panel/policy-rules/conditions/attachment-encrypted"),
                entry(OnlineHelpUrl.POLICY_RULES_CONDITION_EXTERNAL_SCRIPT, "admin-panel/policy-rules/conditions/external-script"),

                entry(OnlineHelpUrl.ACTION_REMOVE_HEADERS, "admin-panel/policy-rules/actions/remove-headers"),
                entry(OnlineHelpUrl.ACTION_MODIFY_HEADER, "admin-panel/policy-rules/actions/modify-header"),
                entry(OnlineHelpUrl.ACTION_ADD_HEADER, "admin-panel/policy-rules/actions/add-header"),
                entry(OnlineHelpUrl.ACTION_SAVE_ATTACHMENTS, "admin-panel/policy-rules/actions/save-attachments"),
                entry(OnlineHelpUrl.ACTION_STRIP_ATTACHMENTS, "admin-panel/policy-rules/actions/strip-attachments"),
                entry(OnlineHelpUrl.ACTION_COMPRESS_ATTACHMENTS, "admin-panel/policy-rules/actions/compress-attachments"),
                entry(OnlineHelpUrl.ACTION_REMOVE_ATTACHMENTS_BY_TYPE, "admin-panel/policy-rules/actions/remove-attachments-by-type"),
                entry(OnlineHelpUrl.ACTION_REMOVE_ATTACHMENTS_BY_SIZE, "admin-panel/policy-rules/actions/remove-attachments-by-size"),
                entry(OnlineHelpUrl.ACTION_REMOVE_ATTACHMENTS_BY_NAME, "admin-panel/policy-rules/actions/remove-attachments-by-name"),
                entry(OnlineHelpUrl.ACTION_MOVE_ALL_RECIPIENTS_TO_BCC, "admin-panel/policy-rules/actions/move-all-recipients-to-bcc"),
                entry(OnlineHelpUrl.ACTION_REMOVE_RECIPIENT, "admin-panel/policy-rules/actions/remove-recipient"),
                entry(OnlineHelpUrl.ACTION_ADD_RECIPIENT, "admin-panel/policy-rules/actions/add-recipient"),
                entry(OnlineHelpUrl.ACTION_REWRITE_SUBJECT, "admin-panel/policy-rules/actions/rewrite-subject"),
                entry(OnlineHelpUrl.ACTION_CHANGE_MESSAGE_FORMAT, "admin-panel/policy-rules/actions/change-message-format"),
                entry(OnlineHelpUrl.ACTION_MODIFY_SUBJECT, "admin-panel/policy-rules/actions/modify-subject"),
                entry(OnlineHelpUrl.ACTION_BLOCK_MESSAGE, "admin-panel/policy-rules/actions/block-message"),
                entry(OnlineHelpUrl.ACTION_RUN_EXECUTABLE, "admin-panel/policy-rules/actions/run-executable")
        );
    }

    /**
     * Builds the single key-to-relative-path map that configure turns into absolute URLs: general
     * pages plus the four rule-section maps.
     */
    private Map<OnlineHelpUrl, String> prepareUrls() {
        // Top-level pages. A part after "#" is a fragment within a page, for example the template
        // compose window inside the templates page. DOCS_MAIN maps to "intro", which configure
        // also uses as the fallback.
        Map<OnlineHelpUrl, String> general = Map.ofEntries(
                entry(OnlineHelpUrl.CONNECT_TO_SERVER, "admin-panel/connect#connect-to-server-module"),
                entry(OnlineHelpUrl.SERVERS_PANEL, "admin-panel/connect"),
                entry(OnlineHelpUrl.TEMPLATES_PANEL, "admin-panel/templates"),
                entry(OnlineHelpUrl.TEMPLATE_COMPOSE_WINDOW, "admin-panel/templates#template-compose"),
                entry(OnlineHelpUrl.ATTACHMENTS_PANEL, "admin-panel/attachments"),
                entry(OnlineHelpUrl.ACCESS_CONTROL_PANEL, "admin-panel/access-control"),
                entry(OnlineHelpUrl.USER_ATTRIBUTES_PANEL, "admin-panel/user-attributes"),
                entry(OnlineHelpUrl.SIGNATURE_POSITION_PANEL, "admin-panel/signature-position"),
                entry(OnlineHelpUrl.DIAGNOSTIC_LOGGING_PANEL, "admin-panel/diagnostic-logging"),
                entry(OnlineHelpUrl.RULES_PROCESSING_PANEL, "admin-panel/rules-processing"),
                entry(OnlineHelpUrl.EVENTS_HISTORY_PANEL, "admin-panel/events-history"),
                entry(OnlineHelpUrl.LICENSE_PANEL, "admin-panel/license"),
                entry(OnlineHelpUrl.DEMO_MODE_WINDOW, "admin-panel/license/#demo-mode"),
                entry(OnlineHelpUrl.DOMAINS_PANEL, "admin-panel/domains"),
                entry(OnlineHelpUrl.DIRECTORY_SERVICE_PANEL, "admin-panel/directory-service"),
                entry(OnlineHelpUrl.GROUPS_PANEL, "admin-panel/groups"),
                entry(OnlineHelpUrl.RULES_TESTER_PANEL, "admin-panel/rules-tester"),
                entry(OnlineHelpUrl.RULES_TESTER_COMPOSE_WINDOW, "admin-panel/rules-tester/#test-message-compose"),
                entry(OnlineHelpUrl.SETTINGS_PANEL, "admin-panel/settings"),
                entry(OnlineHelpUrl.DOCS_MAIN, "intro")
        );
        // Collectors.toMap is given no merge function, so a key present in two of these maps makes
        // the merge throw IllegalStateException. Each key must therefore live in exactly one
        // group. Because every key is written once, the unspecified iteration order of the source
        // maps does not affect the result.
        return Stream.of(
                        general,
                        preparePolicyRulesUrls(),
                        prepareSignatureRulesUrls(),
                        prepareDisclaimerRulesUrls(),
                        prepareAutoresponderRulesUrls()
                )
                .flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
