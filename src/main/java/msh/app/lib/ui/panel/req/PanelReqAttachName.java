/*
 * Edits an attachment file-name requirement on top of the shared one-line input panel with a
 * match-type choice. The constructor sets the texts and mnemonics, then loads the file name and
 * search pattern from the given AttachNameReqDesc. getDesc builds a new AttachNameReqDesc from the
 * current input and pattern.
 */
package msh.app.lib.ui.panel.req;

import msh.app.lib.req.desc.AttachNameReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.panel.AbstractPanelWildRegexOneLineInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqAttachName extends AbstractPanelWildRegexOneLineInput<IReqDesc>
{
    private static final long serialVersionUID = -4493152892275676536L;
    private IContext context;

    private final OnlineHelpUrl onlineHelpUrl;

    public PanelReqAttachName(IContext context, AttachNameReqDesc desc, OnlineHelpUrl onlineHelpUrl)
    {
        super();
        this.context              = context;
        this.onlineHelpUrl        = onlineHelpUrl;

        super.setDescription("Provide message attachment file name.");
        super.setLabelText("File name:", 'f');
        super.setWindowTitle("Attachment File Name");
        super.setMatchTypeLabelText("Match using:", 'm');

        super.setUserInput(desc.getFileName());
        super.setSearchPattern(desc.getSearchPattern());
    }

    @Override
    public IReqDesc getDesc()
    {
        // Reads the base panel's values on each call, so the result reflects the latest edits
        // rather than the description passed in.
        return new AttachNameReqDesc(super.getUserInput(), super.getSearchPattern());
    }

    @Override
    public OnlineHelpUrl getHelpUrl()
    {
        return onlineHelpUrl;
    }
}
