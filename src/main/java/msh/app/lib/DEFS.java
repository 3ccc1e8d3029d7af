package msh.app.lib;

import msh.lib.base.VersionInfo;

/**
 * Program-wide constants.
 */
public final class DEFS {

	/**
	 * The program's version; a server must run the same one.
	 */
	public static final VersionInfo APP_VERSION = new VersionInfo(3, 0, 0);

	private DEFS() {
	}
}
