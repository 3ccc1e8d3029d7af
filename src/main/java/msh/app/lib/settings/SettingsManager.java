package msh.app.lib.settings;

import java.io.File;
import java.nio.file.Path;

import msh.app.lib.DEFS;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * Keeps settings in a folder: the settings file with templates/, attachments/ and users/ beside it.
 */
public abstract class SettingsManager {

    private static final String TEMPLATES_DIR = "templates";
    private static final String ATTACHMENTS_DIR = "attachments";
    private static final String USERS_DIR = "users";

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
        File file = new File(FsUtils.combinePath(getDirPath(), getFileName()));
        if (!file.exists()) {
            return new PostfixMilterSettings();
        }
        ServerSettingsReader reader = new ServerSettingsReader(file);
        reader.proceed(new BufferedReadFileToString(), dir(TEMPLATES_DIR), dir(ATTACHMENTS_DIR), Path.of(dir(USERS_DIR)));
        return reader.getResult();
    }

    public void save(PostfixMilterSettings settings) throws Exception {
        new ServerSettingsWriter(new File(FsUtils.combinePath(getDirPath(), getFileName())))
                .proceed(settings, DEFS.APP_VERSION.toString(), dir(TEMPLATES_DIR), dir(ATTACHMENTS_DIR), Path.of(dir(USERS_DIR)));
    }

    private String dir(String name) {
        return FsUtils.combinePath(getDirPath(), name);
    }
}
