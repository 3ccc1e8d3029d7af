/*
 * A user picker built on DlgSelectEntry, owned by the main frame taken from the context. Users are
 * selected by id, and the label shown and searched is built from the display name and the email.
 */
package msh.app.lib.ui.dlg.usersproperties;

import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;

/**
 * Dialog allowing to search and select a directory user, shown as "display name &lt;email&gt;".
 */
public class DlgSelectUser extends DlgSelectEntry<UserAttributes> {
	private static final long serialVersionUID = 1L;

	public DlgSelectUser(IContext context, UsersAttributesList users) {
		// A null or blank display name shows the email alone. Otherwise the label is the display
		// name followed by the email in angle brackets, so searches match either part.
		super(context.get(IUIEnvContext.class).getMainFrame(),
				context, "Select User", "User list:", users, UserAttributes::id,
				user -> user.displayName() == null || user.displayName().isBlank() ? user.email()
						: "%s <%s>".formatted(user.displayName(), user.email()));
	}
}
