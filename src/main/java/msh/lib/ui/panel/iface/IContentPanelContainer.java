/*
 * Interface for a holder of one content panel. The state panels call its apply, update and
 * setContentPanelInfo from their buttons, and setContentPanelInfo can also carry an exception.
 */
package msh.lib.ui.panel.iface;

import msh.lib.base.exceptions.MshException;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public interface IContentPanelContainer {
    IContentPanel getContentPanel();
    void setContentPanel(IContentPanel content);

    void setContentPanelInfo(ContentPanelInfo contentPanelInfo);
    void setContentPanelInfo(ContentPanelInfo contentPanelInfo, MshException ex);

    /**
     * Чтобы контент приминил изменения, вызываем apply
     */
    void apply() throws Exception;
    void update() throws Exception;

    /**
     * Получить URL для online справки
     */
    OnlineHelpUrl getCurrentPanelOnlineHelpUrl();

}
