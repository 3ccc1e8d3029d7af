/*
 * Translates an old autoresponder document into autoresponder rule elements of the target DOM.
 * translate walks the top-level sections and passes each `<rule>` under `<ruleset>` to
 * translateRule, which hands each child to a helper that builds actions, conditions, loop
 * protection, go-next or a scheduler. Each `<message>` also yields a PendingTemplate in the
 * templates list, while the auto-reply element keeps only its random id, so callers read
 * getTemplates after translate. Whatever does not carry over goes as a note to the shared
 * LegacyImportReport, which also receives the counts.
 */
package msh.app.lib.settings.legacy;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import msh.app.lib.settings.transfer.SettingsSection;
import msh.lib.base.helpers.GuidHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the old autoresponder document.
 *
 * <p>Every translated <code>&lt;message&gt;</code> becomes a stored
 * template, the part of the autoresponder rule only points at.</p>
 */
class LegacyAutoresponderTranslator {

    /**
     * Every new element is created in this document; DOM appendChild rejects nodes owned by
     * another document, so elements must come from here to join targetRoot.
     */
    private final Document target;
    private final LegacyImportReport report;
    /**
     * Rewrites the old `${...}` variable syntax in subjects, bodies and forward subjects, and is
     * handed on to each LegacyRuleTranslator built for a scheduler.
     */
    private final LegacyVariableSyntax variables;

    /** the templates collected while translating, handed out by
     * {@link #getTemplates()} */
    private final List<PendingTemplate> templates = new ArrayList<>();

    LegacyAutoresponderTranslator(
            Document target, LegacyImportReport report,
            LegacyVariableSyntax variables) {
        this.target = target;
        this.report = report;
        this.variables = variables;
    }

    /**
     * @param legacyRoot the root element of the old autoresponder file
     * @param targetRoot the settings root of the target document, which
     * gets the <code>&lt;autoresponder-rules&gt;</code>
     *
     * @return only  {@link SettingsSection#AUTORESPONDER_RULES} and {@link
     * SettingsSection#TEMPLATES} are reachable from here
     * */
    Set<SettingsSection> translate(Element legacyRoot, Element targetRoot) {
        // Starts empty, so a file with no ruleset and no message returns an empty set.
        Set<SettingsSection> sections = EnumSet.noneOf(SettingsSection.class);

        for (Element section : LegacyRuleTranslator.childElements(legacyRoot)) {
            switch (section.getNodeName()) {
                // Each `<ruleset>` gets its own `<autoresponder-rules>` element and the report
                // merges the counts; e.g. a ruleset holding two `<rule>` and one other element
                // appends two rules and counts 2, skipping the other without a note.
                case "ruleset" -> {
                    Element rules = target.createElement("autoresponder-rules");
                    int count = 0;
                    for (Element rule : LegacyRuleTranslator.childElements(section)) {
                        if (rule.getNodeName().equals("rule")) {
                            rules.appendChild(translateRule(rule));
                            ++count;
                        }
                    }
                    // An empty ruleset still appends an empty element and marks the section, with
                    // a count of 0.
                    targetRoot.appendChild(rules);
                    sections.add(SettingsSection.AUTORESPONDER_RULES);
                    report.counted(SettingsSection.AUTORESPONDER_RULES, count);
                }

                // These sections are reported by name but never translated.
                case "config", "access-control", "ldap-conf" ->
                    report.note(
                            ("<%s> holds server configuration rather than" +
                             " rules and was left alone")
                                    .formatted(section.getNodeName()));

                default -> report.note(
                        ("<%s> was not recognised").formatted(section.getNodeName()));
            }
        }

        // Templates are counted once after every section has been read, since fillAutoReply adds
        // one per `<message>`.
        if (!templates.isEmpty()) {
            sections.add(SettingsSection.TEMPLATES);
            report.counted(SettingsSection.TEMPLATES, templates.size());
        }
        return sections;
    }

    /**
     * Returns the live list the translator keeps filling, so it is complete only after translate.
     */
    List<PendingTemplate> getTemplates() { return templates; }

    /**
     * Children end up in this order: actions, then any go-next from `<next>` in the order met,
     * then conditions, exceptions, the scheduler and, if no go-next exists yet, the default one.
     */
    private Element translateRule(Element legacyRule) {
        Element rule = target.createElement("rule");
        rule.setAttribute("id", legacyRule.getAttribute("id"));
        rule.setAttribute("name", legacyRule.getAttribute("name"));
        rule.setAttribute("active",
                LegacyRuleTranslator.booleanValue(legacyRule
                        .getAttribute("active")));
        rule.setAttribute("description", "");

        Element actions = target.createElement("actions");
        Element autoReply = target.createElement("auto-reply");
        actions.appendChild(autoReply);
        rule.appendChild(actions);

        Element conditions = target.createElement("conditions");
        // Conditions must all match, while exceptions apply as soon as any one matches.
        conditions.setAttribute("type", "all");
        Element exceptions = target.createElement("exceptions");
        exceptions.setAttribute("type", "any");
        // Only the last `<time-range>` counts, since each one replaces the previous; with none,
        // schedulerFor receives an empty Optional.
        Optional<Element> timeRange = Optional.empty();

        for (Element child : LegacyRuleTranslator.childElements(legacyRule)) {
            switch (child.getNodeName()) {
                // Each `<message>` stores its own template and points this auto-reply at it.
                case "message" ->
                        fillAutoReply(autoReply, child, legacyRule.getAttribute("name"));
                case "conditions" -> fillConditions(conditions, child);
                case "exceptions" -> fillConditions(exceptions, child);

                // Loop protection goes inside the auto-reply, after whatever a `<message>` read
                // earlier has already added there.
                case "loop" ->
                        autoReply.appendChild(translateLoop(child));

                case "next" ->
                        rule.appendChild(translateNext(child));

                case "time-range" -> timeRange = Optional.of(child);

                case "forward" -> noteForward(child, legacyRule.getAttribute("name"));

                default -> report.note(
                        ("rule: <%s> was not recognised")
                                .formatted(child.getNodeName()));
            }
        }

        rule.appendChild(conditions);
        rule.appendChild(exceptions);
        // A fresh LegacyRuleTranslator shares the document, report and variables, so the
        // scheduler's elements and notes land in the same places.
        rule.appendChild(new LegacyRuleTranslator(target, report, variables)
                .schedulerFor(timeRange));

        /* a rule without its own <next/> falls through to the next rule */
        if (LegacyRuleTranslator.childElements(rule).stream()
                .noneMatch(child -> child.getNodeName().equals("go-next"))) {
            // Only the rule's direct children are checked, which is where translateNext puts a
            // `<next>`; both flags true means the following rule is evaluated whatever happened.
            Element goNext = target.createElement("go-next");
            goNext.setAttribute("if-applied", "true");
            goNext.setAttribute("if-not-applied", "true");
            rule.appendChild(goNext);
        }
        return rule;
    }

    private void fillAutoReply(
            Element autoReply, Element legacyMessage, String ruleName) {
        // The random id is the only link between this auto-reply and the PendingTemplate stored
        // further down.
        String templateId = GuidHelper.random12();
        autoReply.setAttribute("template-id", templateId);
        autoReply.setAttribute("format", "TEXT");
        autoReply.setAttribute("original-message", "DO_NOT_ATTACH_ORIGINAL");

        Element subject = target.createElement("subject");
        String legacySubject = legacyMessage.getAttribute("subject");
        // The subject is rewritten only when it holds old variables, whereas the body below is
        // always passed through rewrite.
        if (LegacyVariableSyntax.holdsVariables(legacySubject)) {
            report.note(VARIABLES_NOTE);
            legacySubject = variables.rewrite(legacySubject);
        }
        /* an empty subject keeps the original subject */
        subject.setAttribute("use-type",
                legacySubject.isBlank() ? "USE_ORIGINAL_SUBJECT" : "USE_THIS_SUBJECT");
        // The subject text is kept as written even when blank, e.g. "  " is stored with
        // USE_ORIGINAL_SUBJECT.
        subject.setAttribute("use-this", legacySubject);
        subject.setAttribute("prepend-with", "");
        autoReply.appendChild(subject);

        // Stays empty when the message has no `<body>`; a later `<body>` replaces an earlier one.
        String body = "";
        for (Element child : LegacyRuleTranslator.childElements(legacyMessage)) {
            switch (child.getNodeName()) {
                case "from" -> autoReply.appendChild(translateFrom(child));
                case "headers" -> autoReply.appendChild(translateHeaders(child));
                case "body" -> {
                    // Escaped line breaks are turned back before the variable check, so the check
                    // and rewrite see the real text.
                    String legacyBody = unescapeBody(child.getTextContent());
                    if (LegacyVariableSyntax.holdsVariables(legacyBody)) {
                        report.note(VARIABLES_NOTE);
                    }
                    body = variables.rewrite(legacyBody);
                }

                default -> report.note(
                        ("message: <%s> was not recognised")
                                .formatted(child.getNodeName()));
            }
        }

        // The template is named after the rule, e.g. rule "Holiday" gives "Holiday (auto reply)".
        templates.add(new PendingTemplate(templateId,
                "%s (auto reply)".formatted(ruleName), body));

        /* {...} in a reply is read as a variable by the template language */
        if (LegacyVariableSyntax.holdsOwnBraces(body)) {
            // The note names the rule; since the report drops identical notes, rules of the same
            // name share one note.
            report.note(
                    ("the reply of \"%s\" holds braces of its own, which" +
                     " the template language reads as a variable now; check" +
                     " what it says").formatted(ruleName));
        }
    }

    /**
     * Each flag goes through booleanValue and then Boolean.parseBoolean, so only a result equal to
     * "true", ignoring case, picks the first choice.
     */
    private Element translateFrom(Element legacyFrom) {
        Element from = target.createElement("from");

        /* defaultAlways decides whether the sender is fixed or the
         * recipient of the message */
        String fixed = LegacyRuleTranslator.booleanValue(
                legacyFrom.getAttribute("defaultAlways"));
        from.setAttribute("from-recipient",
                Boolean.parseBoolean(fixed) ?
                "SENDER_IS_FIXED" : "SENDER_IS_MESSAGE_RECIPIENT");

        // The addresses are copied as written, and an absent attribute becomes an empty string, as
        // DOM getAttribute returns "" when missing.
        from.setAttribute("from-email", legacyFrom.getAttribute("defaultEmail"));
        String single = legacyFrom.getAttribute("singleEmail");
        from.setAttribute("single-email", single);

        /* singleResponse decides between one reply and several */
        from.setAttribute("send-several",
                (Boolean.parseBoolean(LegacyRuleTranslator
                        .booleanValue(legacyFrom.getAttribute("singleResponse"))) ?
                        "SEND_ONE" : "SEND_SEVERAL"));
        return from;
    }

    /**
     * Every child becomes a header whatever its element name, with absent name or value attributes
     * copied as empty strings.
     */
    private Element translateHeaders(Element legacyHeaders) {
        Element headers = target.createElement("headers");
        for (Element legacyHeader : LegacyRuleTranslator.childElements(legacyHeaders)) {
            Element header = target.createElement("header");
            header.setAttribute("name", legacyHeader.getAttribute("name"));
            header.setAttribute("value", legacyHeader.getAttribute("value"));
            headers.appendChild(header);
        }
        return headers;
    }

    /**
     * Blank attributes fall back to defaults, e.g. `<loop active="true" per="week"/>` gives max 1,
     * interval 1 and interval-unit WEEK.
     */
    private Element translateLoop(Element legacyLoop) {
        Element loop = target.createElement("loop-protection");
        loop.setAttribute("active", LegacyRuleTranslator.booleanValue(
                legacyLoop.getAttribute("active")));

        String max = legacyLoop.getAttribute("max");
        loop.setAttribute("max", max.isBlank() ? "1" : max);

        String interval = legacyLoop.getAttribute("interval");
        loop.setAttribute("interval", interval.isBlank() ? "1" : interval);

        /* the unit is written in upper case */
        String per = legacyLoop.getAttribute("per");
        loop.setAttribute("interval-unit",
                per.isBlank() ? "DAY" : per.toUpperCase(Locale.ROOT));
        return loop;
    }

    /**
     * A `<next>` sets both go-next flags from its own attributes, which also stops translateRule
     * from adding the default go-next.
     */
    private Element translateNext(Element legacyNext) {
        Element goNext = target.createElement("go-next");
        goNext.setAttribute("if-applied",
                LegacyRuleTranslator.booleanValue(legacyNext.getAttribute("isApplied")));
        goNext.setAttribute("if-not-applied",
                LegacyRuleTranslator.booleanValue(legacyNext.getAttribute("isNotApplied")));
        return goNext;
    }

    /**
     * The parameter target hides the field of the same name: children are appended to the passed
     * list, while recipient, sender and header still create elements through the field; unknown
     * children are noted with the list name, e.g. "exceptions: `<size>` has no equivalent and was
     * left out".
     */
    private void fillConditions(Element target, Element legacyList) {
        for (Element legacy : LegacyRuleTranslator.childElements(legacyList)) {
            switch (legacy.getNodeName()) {
                case "recipient" -> target.appendChild(recipient(legacy));

                case "sender" -> target.appendChild(sender(legacy));

                case "header" -> target.appendChild(header(legacy));

                default -> report.note(
                        ("%s: <%s> has no equivalent and was left out")
                                .formatted(legacyList.getNodeName(), legacy.getNodeName()));
            }
        }
    }

    /**
     * Matches recipients by exact email in the field named by search, e.g. search="cc" gives CC
     * and no search gives TO.
     */
    private Element recipient(Element legacy) {
        Element condition = target.createElement("msg-recipient");
        condition.setAttribute("match-by", "EMAIL");
        condition.setAttribute("match", "ANY");
        String search = legacy.getAttribute("search");
        condition.setAttribute("search-in",
                search.isBlank() ? "TO" : search.toUpperCase());
        condition.appendChild(byEmail(legacy.getAttribute("email")));
        return condition;
    }

    /**
     * Senders match only by exact email, with no search-in field.
     */
    private Element sender(Element legacy) {
        Element condition = target.createElement("msg-sender");
        condition.setAttribute("match-by", "EMAIL");
        condition.appendChild(byEmail(legacy.getAttribute("email")));
        return condition;
    }

    private Element byEmail(String email) {
        Element byEmail = target.createElement("by-email");
        byEmail.setAttribute("email", email);
        byEmail.setAttribute("search-pattern", "EXACT");
        return byEmail;
    }

    /**
     * Only the first child element decides the test: haveValue becomes withValue, notHave becomes
     * notPresent, withoutValue stays, and no child or any other name gives present; the value
     * comes from that child or is empty.
     */
    private Element header(Element legacy) {
        Element condition = target.createElement("msg-header");
        condition.setAttribute("name", legacy.getAttribute("name"));
        condition.setAttribute("pattern", "EXACT");

        Optional<Element> test = LegacyRuleTranslator.childElements(legacy).stream().findFirst();
        condition.setAttribute("type", switch (test.map(Node::getNodeName)
                .orElse("have")) {
            case "haveValue" -> "withValue";
            case "withoutValue" -> "withoutValue";
            case "notHave" -> "notPresent";
            default -> "present";
        });
        condition.setAttribute("value", test.map(el -> el.getAttribute("value"))
                .orElse(""));
        return condition;
    }

    /**
     * The note names the rule, the destination and the subject already rewritten into the new
     * variable syntax, so it shows what a policy rule would need.
     */
    private void noteForward(Element legacyForward, String ruleName) {
        /* an autoresponder rule has no forward action, so an active
         * forward is only reported */
        if (Boolean.parseBoolean(
                LegacyRuleTranslator.booleanValue(legacyForward.getAttribute("active")))) {
            report.note(
                    ("\"%s\" forwarded the message to %s with the subject" +
                     " \"%s\"; an autoresponder rule cannot forward now, so" +
                     " add a policy rule with a Forward action for it")
                            .formatted(
                                    ruleName,
                                    legacyForward.getAttribute("to"),
                                    variables.rewrite(
                                            legacyForward.getAttribute("subject"))));
        }
    }

    /**
     * Turns every escaped <code>\n</code> of the old body into a line
     * break and trims the result
     */
    private String unescapeBody(String body) {
        // A null body gives "", otherwise each literal backslash-n becomes the platform line
        // separator and outer whitespace is trimmed, e.g. "Hi\nBye " becomes "Hi", a line break
        // and "Bye".
        return body == null ?
                "" : body.replace("\\n", System.lineSeparator()).trim();
    }

    /**
     * The text of the report when a variable in the old
     * <code>${...}</code> syntax was found
     */
    private static final String VARIABLES_NOTE =
            "variables were written as ${message:subject} and are written as" +
            " {message:subject} now, and a directory attribute such as" +
            " ${ldap:HomePhone} as {homePhone}";

    /**
     * A stored template, not yet connected to the rule that points at it
     *
     * @param name carries the name of the rule
     */
    record PendingTemplate(String id, String name, String body) {}
}
