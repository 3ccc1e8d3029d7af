/*
 * Rewrites the message's Subject with a regular-expression replacement. The replacement text is
 * first expanded with message, subject and miscellaneous variables, and the result is written back
 * to the Subject header. A null or empty subject is left alone. Failures, including an invalid
 * pattern, go to exception, and the method always returns false.
 */
package msh.app.lib.action;

import java.util.regex.Matcher;

import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.action.desc.SubjectRewriteActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class SubjectRewriteAction extends ActionBase<SubjectRewriteActionDesc> {

    private final IContext ctx;
    private final Message message;

    public SubjectRewriteAction(IContext ctx, Message message) {
        super(ctx);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(SubjectRewriteActionDesc action) {
        try {
            String pattern = action.getPattern();
            String replace = action.getReplace();

            String subject = message.getSubject();
            // Null and empty subjects are skipped before the pattern is compiled, so a bad pattern
            // is not reported for them.
            if (StringHelper.isNullOrEmpty(subject)) {
                info("Subject is empty.");
                return false;
            }

            info(String.format("Replacing subject pattern [%s] with [%s]", pattern, replace));

            // Variable values are quoted, so only $ and \ typed in the replacement itself refer to
            // the pattern's groups.
            VariablesParser variablesParser = new VariablesParser(ctx, message) {
                @Override
                public String proceed(Message msg, ContentFormatType format, String var) {
                    return Matcher.quoteReplacement(super.proceed(msg, format, var));
                }
            };
            variablesParser.add(new MessageVar(ctx));
            variablesParser.add(new MessageSubjectVar());
            variablesParser.add(new MiscVar());

            // Line feeds are removed from the expanded replacement so the new subject stays on one
            // line.
            String expandedReplace = variablesParser.proceed(replace, ContentFormatType.TEXT).replace("\n", "");

            // Every match is replaced. For example, pattern "^(.*)$" with replacement "[X] $1"
            // turns "Hi" into "[X] Hi". A variable that expands to "$1" is inserted literally
            // because of the quoting above.
            String newSubject = subject.replaceAll(pattern, expandedReplace);
            info(String.format("Before [%s] after [%s]", subject, newSubject));

            info(String.format("New subject [%s]", newSubject));
            message.setHeader(Header.SUBJECT, newSubject);
        } catch (Exception ex) {
            exception(ex);
        }

        return false;
    }
}
