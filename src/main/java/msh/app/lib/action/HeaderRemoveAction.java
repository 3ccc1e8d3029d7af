/*
 * Removes message headers whose name matches the descriptor's pattern, using the matching mode the
 * descriptor names.
 */
package msh.app.lib.action;

import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.action.desc.HeaderRemoveActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class HeaderRemoveAction extends ActionBase<HeaderRemoveActionDesc> {

    private Message message;

    public HeaderRemoveAction(IContext ctx, Message message) {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(HeaderRemoveActionDesc desc) {
        try {
            String headerNamePattern = desc.getHeaderName();

            info(String.format("Matching '%s' using %s pattern.", headerNamePattern, desc.getSearchPattern()));
            
            MimeHeaderCollection mimeHeaders = message.getHeaderCollection();
            for(MimeHeader header : mimeHeaders) {
                String name = header.getName();
                info(String.format("Trying to match '%s'.", name));
                // The arguments are the mode, then the candidate name, then the pattern. Header
                // values are never examined.
                if(RegexHelper.matchWithStartEnd(desc.getSearchPattern(), name, headerNamePattern)) {
                    info("Match. Removing header.");
                    // Removal is by the name that matched, not by the pattern.
                    message.removeHeader(name);
                }
            }

        } catch (Exception e) {
            exception(e);
        }
        return false;
    }
}
