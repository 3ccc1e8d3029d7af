/*
 * Changes the message's Subject header. A text pattern is expanded with message, subject and
 * miscellaneous variables, and the result is then put before the current subject, after it, or
 * used in its place. Line feeds are removed from the expansion so the header stays on one line.
 * Failures go to exception, and the method always returns false.
 */
package msh.app.lib.action;

import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.action.desc.SubjectModifyActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

public class SubjectModifyAction extends ActionBase<SubjectModifyActionDesc> {

    private Message message;
    private IContext ctx;

    public SubjectModifyAction(IContext ctx, Message message) {
        super(ctx);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(SubjectModifyActionDesc action) {
        try {
            String originalSubject = message.getSubject();
            info("Subject before change: '%s'", originalSubject);

            String modifySubjectPattern = action.getText();
            info("Resolving subject pattern '%s' as '%s'", modifySubjectPattern, action.getModifyMessageSubjectType().toString());

            VariablesParser variablesParser = new VariablesParser(ctx, message);
            variablesParser.add(new MessageVar(ctx));
            variablesParser.add(new MessageSubjectVar());
            variablesParser.add(new MiscVar());

            // Expansion happens before the mode is applied, so subject variables see the subject
            // as it was before this change.
            modifySubjectPattern = variablesParser.proceed(modifySubjectPattern, ContentFormatType.TEXT).replace("\n", "");

            // With pattern "[EXT]" and subject "Hello", PREPEND_TEXT gives "[EXT] Hello",
            // APPEND_TEXT gives "Hello [EXT]" and USE_THIS gives "[EXT]". The single space is
            // added even when either side is empty.
            String newSubject = switch (action.getModifyMessageSubjectType()) {
                case PREPEND_TEXT -> "%s %s".formatted(modifySubjectPattern, originalSubject);
                case APPEND_TEXT -> "%s %s".formatted(originalSubject, modifySubjectPattern);
                case USE_THIS -> modifySubjectPattern;
            };

            info("New subject '%s'", newSubject);
            message.setHeader(Header.SUBJECT, newSubject);
        } catch (Exception ex) {
            exception(ex);
        }

        return false;
    }
}
