/*
 * Replaces the value of a header that already exists. An absent header is skipped and not created.
 */
package msh.app.lib.action;

import java.util.Optional;

import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.action.desc.HeaderReplaceActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

public class HeaderReplaceAction extends ActionBase<HeaderReplaceActionDesc> {

    private Message message;
    private IContext ctx;

    public HeaderReplaceAction(IContext ctx, Message message) {
        super(ctx);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(HeaderReplaceActionDesc desc) {
        try {
            String headerName = desc.getHeaderName();
            info(String.format("Replacing '%s'.", headerName));
            // The name is used as given, without variable resolution, so this literal name decides
            // whether anything happens.
            Optional<MimeHeader> header = message.getOneHeader(headerName);
            if(header.isEmpty()) {
                info("Header not present. Skipping.");
                // Returning here skips building the parser when the header is absent.
                return false;
            }

            VariablesParser parser = new VariablesParser(ctx, message);
            parser.add(new MessageVar(ctx));
            parser.add(new MessageSubjectVar());
            parser.add(new MiscVar());
            
            String headerValue = desc.getHeaderValue();
            info(String.format("Resolving header value pattern '%s'.", headerValue));
            // Only the value is resolved here, not the name.
            headerValue = parser.proceed(headerValue, ContentFormatType.TEXT);
            
            info(String.format("Replacing header with value '%s'.", headerValue));
            // setHeader receives the same unresolved name that was used for the lookup.
            message.setHeader(headerName, headerValue);

        } catch (Exception e) {
            exception(e);
        }
        return false;
    }
}
