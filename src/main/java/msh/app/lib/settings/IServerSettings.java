package msh.app.lib.settings;

import java.io.Serializable;

/**
 * A server's settings as the servers list holds them.
 */
public interface IServerSettings extends Serializable {

	/**
	 * Whether the settings were changed and not yet saved.
	 */
	boolean isDirty();
}
