/*
 * Configures the inherited one-line input panel for a remove-attachments-by-type action. The
 * constructor sets the description, the labels with their mnemonics, and the title, then loads the
 * type name and match type from the descriptor. getDesc builds a new AttachRemoveTypeActionDesc
 * from the current input and the search pattern.
 */
package msh.app.lib.ui.panel.action;

import msh.app.lib.action.desc.AttachRemoveTypeActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.panel.AbstractPanelWildRegexOneLineInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelActionAttachRemoveType extends AbstractPanelWildRegexOneLineInput<IActionDesc> {

    private static final long serialVersionUID = -3706790467153434418L;

    private IContext context;

    /**
     * Create the panel.
     */
    public PanelActionAttachRemoveType(IContext context, AttachRemoveTypeActionDesc desc) {

        this.context = context;

        super.setDescription("Provide the attachment type.");
        super.setLabelText("Attachment type:", 'a');
        super.setWindowTitle("Remove Attachments By Type");
        super.setMatchTypeLabelText("Match using:", 'm');
        // When desc is null, the input text and match type keep the superclass defaults.
        if (desc != null) {
            super.setUserInput(desc.getTypeName());
            super.setSearchPattern(desc.getSearchType());
        }
    }

    @Override
    public IActionDesc getDesc() {
        return new AttachRemoveTypeActionDesc(super.getUserInput(), super.getSearchPattern());
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.ACTION_REMOVE_ATTACHMENTS_BY_TYPE;
    }

}
