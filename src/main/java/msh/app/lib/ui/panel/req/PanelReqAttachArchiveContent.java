/*
 * Sets up the shared one-line wildcard/regex input panel for an attached-archive content
 * condition. The constructor sets the labels, title and mnemonics, then restores the desc's file
 * name and pattern type. getDesc builds a new AttachArchiveContentReqDesc from the panel's current
 * input and pattern. The help page is whichever one the caller passes in.
 */
package msh.app.lib.ui.panel.req;

import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.panel.AbstractPanelWildRegexOneLineInput;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Collects the name of a file inside an attached archive and how it is matched, by wildcard or by
 * regex.
 */
public class PanelReqAttachArchiveContent extends AbstractPanelWildRegexOneLineInput<IReqDesc>
{
    private static final long serialVersionUID = 1L;

    /**
     * Help page chosen by the caller, so the same panel can appear under different help entries.
     */
    private final OnlineHelpUrl onlineHelpUrl;

    public PanelReqAttachArchiveContent(IContext context, AttachArchiveContentReqDesc desc, OnlineHelpUrl onlineHelpUrl)
    {
        super();
        this.onlineHelpUrl = onlineHelpUrl;

        super.setDescription("Provide the name of a file inside an attached archive.");
        super.setLabelText("File name in archive:", 'f');
        super.setWindowTitle("Archive Content");
        super.setMatchTypeLabelText("Match using:", 'm');

        super.setUserInput(desc.getFileName());
        super.setSearchPattern(desc.getSearchPattern());
    }

    @Override
    public IReqDesc getDesc()
    {
        return new AttachArchiveContentReqDesc(super.getUserInput(), super.getSearchPattern());
    }

    @Override
    public OnlineHelpUrl getHelpUrl()
    {
        return onlineHelpUrl;
    }
}
