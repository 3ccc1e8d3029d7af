/*
 * Supplies the admin UI's fixed application identity: its name, version, ID, and settings and
 * license file names. Both the settings and log directories are derived from the application name,
 * and the main window frame is stored here once the UI sets it.
 */
package msh.pm.admin.context;

import javax.swing.JFrame;

import msh.app.lib.DEFS;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IVersionInfo;

public class UIEnvContext extends EnvContextAdapter implements IUIEnvContext {
	private JFrame frame;
	
   public UIEnvContext() {
   }

	@Override
	public String getAppName() {
		return String.format("%s", "MSH Postfix Milter");
	}

	@Override
	public IVersionInfo getAppVersion() {
		return DEFS.APP_VERSION;
	}

	@Override
	public String getAppSettingsFileName() {
		return "config.xml";
	}

	@Override
	public String getAppID() {
		return "LIC-MSHPM-CC4";
	}

	@Override
	public String getAppLicenseFileName() {
		return "license.key";
	}

	@Override
	public JFrame getMainFrame() {
		return frame;
	}

	@Override
	public void setMainFrame(JFrame frame) {
		this.frame = frame;
	}


	@Override
	public String getAppSettingsDirPath() {
		return FsUtils.getAppData(getAppName());
	}

	@Override
	public String getAppDiagnosticLogsDirPath() {
		// Logs sit in a log subfolder of the settings directory, so both paths move together if
		// the application name changes.
		return FsUtils.combinePath(getAppSettingsDirPath(), "log");
	}
}
