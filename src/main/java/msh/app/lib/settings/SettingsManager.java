/*
 * Loads and saves a server's settings under a folder the subclass names, building the path of the
 * settings file and of its three side folders from getDirPath. load and save use the same paths,
 * so what save writes is what load reads back.
 */
package msh.app.lib.settings;

import java.io.File;
import java.nio.file.Path;

import msh.app.lib.DEFS;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.settings.transfer.SettingsExporter;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * Keeps settings in a folder: the settings file with templates/, attachments/ and users/ beside it.
 */
public abstract class SettingsManager {

    protected final IEnvContext env;

    protected SettingsManager(IContext context) {
        this.env = context.get(IEnvContext.class);
    }

    protected abstract String getDirPath();

    protected abstract String getFileName();

    /**
     * @return the stored settings, or new default settings when none were saved yet
     */
    public IPostfixMilterSettings load() throws Exception {
        // A missing file is not an error: a fresh PostfixMilterSettings with every default is
        // returned, and nothing is written until save is called.
        File file = new File(FsUtils.combinePath(getDirPath(), getFileName()));
        if (!file.exists()) {
            return new PostfixMilterSettings();
        }
        ServerSettingsReader reader = new ServerSettingsReader(file);
        reader.proceed(new BufferedReadFileToString(), dir(SettingsExporter.TEMPLATES_DIR), dir(SettingsExporter.ATTACHMENTS_DIR),
                Path.of(dir(SettingsExporter.USERS_DIR)));
        return reader.getResult();
    }

    /**
     * Takes the concrete class, while load returns the interface type, so a loaded result must be
     * of this class to be saved.
     */
    public void save(PostfixMilterSettings settings) throws Exception {
        // Stamps the running application version into the written file.
        new ServerSettingsWriter(new File(FsUtils.combinePath(getDirPath(), getFileName())))
                .proceed(settings, DEFS.APP_VERSION.toString(), dir(SettingsExporter.TEMPLATES_DIR), dir(SettingsExporter.ATTACHMENTS_DIR),
                Path.of(dir(SettingsExporter.USERS_DIR)));
    }

    /**
     * Resolves each side folder against getDirPath, so templates, attachments and users always sit
     * beside the settings file.
     */
    private String dir(String name) {
        return FsUtils.combinePath(getDirPath(), name);
    }
}
