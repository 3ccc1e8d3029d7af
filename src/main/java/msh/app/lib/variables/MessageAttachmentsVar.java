/*
 * Groups the attachment placeholders under attachments: count, total size, comma-separated names
 * and per-line names.
 */
package msh.app.lib.variables;

import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.iface.IContext;

public class MessageAttachmentsVar extends AbstractVariable {
    public static final String PLACEHOLDER = "attachments";

    /**
     * Only the two name placeholders receive the context, which lets them take the attachment list
     * from it instead of from the message.
     */
    public MessageAttachmentsVar(IContext context) {
        super.add(new MessageAttachmentsCountVar());
        super.add(new MessageAttachmentsSizeVar());
        super.add(new MessageAttachmentsFilenamesVar(context));
        super.add(new MessageAttachmentsFilenamesPerLinesVar(context));
    }

    @Override
    public String getName() {
        return PLACEHOLDER;
    }
}
