/*
 * Builds one PostfixMilterSettings with every section filled in: policy, signature, disclaimer and
 * autoresponder rules, templates, stored attachments, access control, signature markers, server,
 * directory and rules processing config. tree turns any settings into a Jackson tree, so two
 * settings compare equal when every readable property matches. Transfer tests export parts of
 * full, read them back and compare trees.
 */
package msh.app.lib.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.EnumSet;
import java.util.List;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.ComparisonType;
import msh.app.lib.DEFS;
import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.EncodingConvertType;
import msh.app.lib.MatchByType;
import msh.app.lib.ParticipantType;
import msh.app.lib.Rule;
import msh.app.lib.ServerConfig;
import msh.app.lib.SizeUnit;
import msh.app.lib.TemplatePosition;
import msh.app.lib.TemplatePositionType;
import msh.app.lib.TimeRangePattern;
import msh.app.lib.WeekDays;
import msh.app.lib.ac.AccessControl;
import msh.app.lib.ac.AccessControlUser;
import msh.app.lib.ac.AccessControlUsers;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.directoryservice.config.ManualImportDirectoryConfig;
import msh.app.lib.external.MessageInput;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.desc.AttachEncryptedReqDesc;
import msh.app.lib.req.desc.AttachSizeReqDesc;
import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.req.desc.UserMatch;
import msh.app.lib.settings.autoresponderrules.AutoresponderRule;
import msh.app.lib.settings.disclaimerrules.DisclaimerRule;
import msh.app.lib.settings.policyrules.PolicyRulesGroup;
import msh.app.lib.settings.signaturerules.SignatureRule;
import msh.app.lib.settings.signaturerules.SignatureSettings;
import msh.app.lib.templates.Template;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.SearchPatternType;
import msh.lib.base.UserCredentials;

/**
 * Settings with something in every part the settings file holds, and their comparison.
 */
public final class SettingsSamples {

    /**
     * JavaTimeModule lets the LocalDate and LocalTime values serialize. With FAIL_ON_EMPTY_BEANS
     * off, an object with no readable properties becomes an empty node instead of an exception.
     */
    private static final ObjectMapper JSON = new ObjectMapper().registerModule(new JavaTimeModule())
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private SettingsSamples() {
    }

    /**
     * Every readable property, nested, for an equality check of whole settings. The top policy
     * group only holds the groups: its id is not kept in the file.
     */
    public static JsonNode tree(IPostfixMilterSettings settings) {
        // Serializing through the getters misses the contents of the template and attachment
        // collections, so they are replaced below by lists of their streamed elements, in stream
        // order.
        ObjectNode tree = JSON.valueToTree(settings);
        ((ObjectNode) tree.get("policyRules")).remove("id");
        tree.set("templateDescCollection", JSON.valueToTree(settings.getTemplateDescCollection().stream().toList()));
        tree.set("attachmentDescCollection", JSON.valueToTree(settings.getAttachmentDescCollection().stream().toList()));
        return tree;
    }

    /** Strings are "" where unset, as the file keeps no difference to null. */
    public static PostfixMilterSettings full() {
        PostfixMilterSettings s = new PostfixMilterSettings();
        // The version is set so it is part of what tree compares.
        s.setVersion(DEFS.APP_VERSION);

        Rule policy = new Rule("policy");
        policy.setActionDescription("blocks big mail");
        policy.getActions().add(new HeaderAddActionDesc("X-Test", "1"));
        policy.getActions().add(RecipientRemoveActionDesc.builder().emailAddress("a@b.c")
                .matchUsing(SearchPatternType.EXACT).removeFrom(List.of()).build());
        // ANY means the rule matches when one of these conditions does; three different condition
        // kinds are used so each is written and read back.
        ReqDescCollection conditions = new ReqDescCollection(AnyOrAllType.ANY);
        conditions.add(new AttachSizeReqDesc(AnyOrAllType.ALL, 5, SizeUnit.MB, ComparisonType.GT));
        // The recipient condition matches a directory user by id, address and name, over the To
        // and Cc participants.
        conditions.add(new MessageRecipientReqDesc(MatchByType.USER, "", SearchPatternType.EXACT,
                new UserMatch("u1", "u@b.c", "User"), null, null, List.of(ParticipantType.TO, ParticipantType.CC), AnyOrAllType.ALL));
        // A message count protection is a condition here, while the autoresponder below uses the
        // same type as its reply protection.
        conditions.add(new MessageCountProtectionReqDesc(true, 5, 2, IntervalUnitType.HOUR));
        policy.setConditions(conditions);
        // The exception nests a sender condition inside a message-count condition, so nested
        // condition objects are part of the comparison too.
        ReqDescCollection exceptions = new ReqDescCollection(AnyOrAllType.ANY);
        exceptions.add(new MessageCountBasedOnSenderReqDesc(ComparisonType.GE, 3, IntervalUnitType.DAY,
                new MessageSenderReqDesc(MatchByType.EMAIL, "*@b.c", SearchPatternType.WILDCARDS, null, null, null)));
        policy.setExceptions(exceptions);
        // Scheduling is not always on, so the one custom entry, with date and time bounds, a daily
        // pattern and two week days, is kept.
        policy.setScheduler(SchedulerReqDesc.builder().alwaysOn(false).timeZone("Europe/Prague")
                .customEntries(List.of(TimeRangeReqDesc.builder().timeRangeEnabled(true)
                        .dateFrom(LocalDate.of(2024, 1, 2)).dateTo(LocalDate.of(2024, 3, 4))
                        .timeFrom(LocalTime.of(8, 0)).timeTo(LocalTime.of(17, 30))
                        .pattern(TimeRangePattern.DAILY).weekDays(EnumSet.of(WeekDays.MONDAY, WeekDays.FRIDAY)).build()))
                .build());
        policy.setNextAction(new NextActionDesc(false, true));
        // The rule goes into a named group, and the group into the top policy node, whose own id
        // tree drops.
        PolicyRulesGroup group = new PolicyRulesGroup("group");
        group.getActions().add(policy);
        group.setNextAction(new NextActionDesc(true, false));
        s.getPolicyRules().getActions().add(group);

        SignatureRule signature = new SignatureRule("signature");
        signature.setActionDescription("");
        // The signature is placed by template "t1" at a fixed position given as text.
        signature.getActions().add(new AddSignatureActionDesc("t1", EncodingConvertType.ENCODING_FROM_TEMPLATE,
                new TemplatePosition(TemplatePositionType.FIXED, "2")));
        // The script condition is configured through setters: a path, input on stdin and a match
        // on output with a pattern.
        ExternalScriptReqDesc script = new ExternalScriptReqDesc();
        script.setScriptPath("/bin/check");
        script.setMessageInput(MessageInput.STDIN);
        script.setMatchOn(ScriptMatchOn.OUTPUT);
        script.setOutputPattern("ok");
        signature.getConditions().add(script);
        s.getSignatureRules().getActions().add(signature);

        DisclaimerRule disclaimer = new DisclaimerRule("disclaimer");
        disclaimer.setActionDescription("");
        disclaimer.getActions().add(new AddDisclaimerActionDesc("t1", EncodingConvertType.ENCODING_FROM_MESSAGE));
        disclaimer.getConditions().add(new AttachArchiveContentReqDesc("*.exe", SearchPatternType.WILDCARDS));
        disclaimer.getExceptions().add(new AttachEncryptedReqDesc());
        // The disclaimer keeps its duplicate check, with a number, next to a condition and an
        // exception.
        disclaimer.setDisclaimerNoDuplicates(new DisclaimerNoDuplicatesDesc(true, 70));
        s.getDisclaimerRules().getActions().add(disclaimer);

        AutoresponderRule autoresponder = new AutoresponderRule("autoresponder");
        autoresponder.setActionDescription("");
        // The autoresponder already owns its reply action, so it is filled in place rather than
        // added; unused strings are "".
        AutoreplyMessageActionDesc reply = autoresponder.getAutoreplyMessageAction();
        reply.setTemplateId("t1");
        reply.setSubjectPrepend("");
        reply.setSubjectThis("Re:");
        reply.setAutoreplySenderFromEmailAddress("");
        reply.setAutoreplySendOneEmailAddress("");
        reply.setProtection(new MessageCountProtectionReqDesc(true, 1, 1, IntervalUnitType.DAY));
        s.getAutoresponderRules().getActions().add(autoresponder);

        // The template "t1" is the one the signature, disclaimer and autoreply actions refer to.
        s.getTemplateDescCollection().putTemplate(Template.builder().id("t1").name("Template")
                .html(Template.TemplateBody.builder().id("t1h").content("<p>Hi</p>").build())
                .text(Template.TemplateBody.builder().id("t1t").content("Hi").build()).build());
        // The stored attachment has three bytes of content, so binary data is in the comparison.
        s.getAttachmentDescCollection().putAttachment(StoredAttachment.create("logo", "logo.png", "image/png", new byte[] {1, 2, 3}));

        AccessControl ac = new AccessControl();
        ac.setEnabled(true);
        AccessControlUsers users = new AccessControlUsers();
        AccessControlUser user = new AccessControlUser();
        // Access control is enabled with one user who has credentials.
        user.setCredentials(new UserCredentials("admin", "hash"));
        users.add(user);
        ac.setUsers(users);
        s.setAccessControl(ac);

        SignatureSettings markers = new SignatureSettings();
        // The HTML markers include an empty string, so an empty list item must survive too.
        markers.setHtmlItems(List.of("<hr>", ""));
        markers.setPlainItems(List.of("--"));
        s.setSignatureSettings(markers);

        s.setServerConfig(ServerConfig.builder().diagnosticLogsConfig(DiagnosticLogsConfig.builder()
                .diagnosticsEnabled(true).logsOld(48).filterBySenderEmail(true).filterSenderEmail("a@b.c").build()).build());
        // The directory comes from imported bytes with two lines of text and no second value.
        s.setDirectoryConfig(new ManualImportDirectoryConfig("mail\nu@b.c\n".getBytes(), null));
        // Disabling the signature kind makes the rules processing config differ from its defaults.
        s.getRulesProcessingConfig().setEnabled(RuleType.SIGNATURE, false);
        return s;
    }
}
