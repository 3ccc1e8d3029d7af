/*
 * Keeps the settings of a test server descriptor in local files instead of on a server. Each
 * server gets one settings.xml under a servers subfolder of the app settings directory, keyed by
 * the descriptor's id, and removing a server deletes that whole folder.
 */
package msh.pm.admin.data.receiver;

import java.io.File;

import msh.app.lib.ServerDescTest;
import msh.app.lib.settings.SettingsManager;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;

public class AdminSettingsManager extends SettingsManager {

  private final ServerDescTest serverDesc;

  public AdminSettingsManager(IContext context, ServerDescTest desc) {
    super(context);
    serverDesc = desc;
  }

  @Override
  protected String getDirPath() {
    return FsUtils.combinePath(env.getAppSettingsDirPath(), "servers", serverDesc.getId());
  }

  @Override
  protected String getFileName() {
    return "settings.xml";
  }

  public void removeServerSettings() {
    File dir = new File(getDirPath());
    // A missing folder means nothing was ever saved, so removal just returns.
    if (!dir.exists()) {return;}
    FsUtils.deleteRecursive(dir);
  }
}
