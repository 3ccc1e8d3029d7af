package msh.app.lib.req.iface;

import msh.lib.base.iface.IContext;

/**
 * A condition or action descriptor as the screens list it: a name and a value text.
 */
public interface IDescDisplayable {

    String getDisplayName();

    /**
     * The descriptor's settings as text; the context may be null.
     */
    String getDisplayValue(IContext context);

    /**
     * The name for a given place ("menu" or "table"); the plain display name by default.
     */
    default String getDisplayNameUI(String type) {
        return getDisplayName();
    }

    /**
     * Whether the descriptor has settings to edit in a dialog.
     */
    default boolean isEditable() {
        return true;
    }
}
