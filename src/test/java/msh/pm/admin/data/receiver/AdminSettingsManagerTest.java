/*
 * Checks that AdminSettingsManager stores settings as files under an application settings
 * directory and reads them back unchanged. The directory is a JUnit temporary directory. Before
 * anything is saved, load is expected to give the same tree as a new PostfixMilterSettings. After
 * saving a fully filled sample, a "servers" subdirectory must exist and load must give the saved
 * tree back.
 */
package msh.pm.admin.data.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import msh.app.lib.ServerDescTest;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.SettingsSamples;
import msh.lib.base.ContextAdapter;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.iface.IEnvContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminSettingsManagerTest {

    @TempDir
    Path appDir;

    @Test
    void savedSettingsLoadBackEqualInEveryPart() throws Exception {
        ContextAdapter context = new ContextAdapter();
        // The manager finds its settings directory through IEnvContext in the context, so
        // overriding only this path keeps every file the test writes inside the temporary
        // directory.
        context.put(IEnvContext.class, new EnvContextAdapter() {
            @Override
            public String getAppSettingsDirPath() {
                return appDir.toString();
            }
        });
        AdminSettingsManager manager = new AdminSettingsManager(context, new ServerDescTest("localhost", 1));
        // SettingsSamples.tree is compared rather than the objects, so every part of the settings
        // is checked, not just what equals would compare.
        assertEquals(SettingsSamples.tree(new PostfixMilterSettings()), SettingsSamples.tree(manager.load()));

        PostfixMilterSettings settings = SettingsSamples.full();
        manager.save(settings);

        assertTrue(appDir.resolve("servers").toFile().isDirectory());
        assertEquals(SettingsSamples.tree(settings), SettingsSamples.tree(manager.load()));
    }
}
