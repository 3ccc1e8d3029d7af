package msh.lib.ui.panel.iface;

import msh.lib.base.exceptions.MshException;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

/**
 * Content shown inside a container. apply pushes UI values out, and update reloads the UI from
 * cached data.
 */
public interface IContentPanel {

    /**
     * При этом вызове данные из UI переносятся в request и process можно запустить из формы вызвав apply()
     * Чтобы контент приминил изменения, вызываем apply
     */
    void apply() throws Exception;

    /**
     * При этом UI обновляется по кешированным данным
     * Чтобы контент обновил данные на форме, callback_update
     */
    void update() throws Exception;

    public ContentPanelInfo getContentPanelInfo();

    void setContentPanelInfo(ContentPanelInfo contentPanelInfo);
    /**
     * The state info comes with the exception that caused it, for error states.
     */
    void setContentPanelInfo(ContentPanelInfo contentPanelInfo, MshException inexception);

    /**
     * Контент должен предоставить название
     */
    String getTitle();

    void setParent(IContentPanelContainer page);

    /**
     * Marks the content as differing from what was last received from the server.
     */
    void setDirty();

    /**
     * Значение парамера в контенте отличается от парамера который был получен с сервера
     */
    boolean isDirty();

    OnlineHelpUrl getHelpUrl();

}
