/*
 * Adds one header to the message after resolving both its name and its value through a parser that
 * carries message, subject and misc variables.
 */
package msh.app.lib.action;

import msh.app.lib.Message;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

public class HeaderAddAction extends ActionBase<HeaderAddActionDesc> {

    private Message message;
    private IContext ctx;

    public HeaderAddAction(IContext ctx, Message message) {
        super(ctx);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(HeaderAddActionDesc desc) {
        try {
            String headerName = desc.getHeaderName();
            String headerValue = desc.getHeaderValue();

            VariablesParser parser = new VariablesParser(ctx, message);
            parser.add(new MessageVar(ctx));
            parser.add(new MessageSubjectVar());
            parser.add(new MiscVar());

            info(String.format("Resolving header name pattern '%s'.", headerName));
            // The name is resolved as well as the value, so the header name itself can come from
            // message data.
            headerName = parser.proceed(headerName, ContentFormatType.TEXT);

            info(String.format("Resolving header value pattern '%s'.", headerValue));
            headerValue = parser.proceed(headerValue, ContentFormatType.TEXT);

            info(String.format("Adding '%s' with value '%s'.", headerName, headerValue));
            // Uses addHeader, where HeaderReplaceAction uses setHeader.
            message.addHeader(headerName, headerValue);

        } catch (Exception e) {
            exception(e);
        }
        // Errors go to exception, and false is returned in either case.
        return false;
    }
}
