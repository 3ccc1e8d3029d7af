/*
 * Saves two servers through LocalAppSettingsProcessor into a temporary app directory and loads
 * them back with another processor. It checks that loading before anything is saved gives an empty
 * result, and that address, port, id, credentials and order survive. It also checks that a
 * ServerDescTest comes back as that type, without credentials.
 */
package msh.app.lib.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import msh.app.lib.ServerDescTest;
import msh.lib.base.ContextAdapter;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.ServerDesc;
import msh.lib.base.ServerDescCollection;
import msh.lib.base.UserCredentials;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IServerDesc;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalAppSettingsProcessorTest {

    @TempDir
    Path dir;

    @Test
    void savedServersLoadBackAndATestServerStaysOne() throws Exception {
        ContextAdapter context = new ContextAdapter();
        // The processor takes the settings file name from the context's IEnvContext, and only that
        // method is overridden.
        context.put(IEnvContext.class, new EnvContextAdapter() {
            @Override
            public String getAppSettingsFileName() {
                return "config.xml";
            }
        });
        String appDir = dir.resolve("app").toString();
        // "app" under the temp directory does not exist yet, and loading from it must give an
        // empty collection.
        assertTrue(new LocalAppSettingsProcessor(context, appDir).load().isEmpty());

        ServerDescCollection servers = new ServerDescCollection();
        servers.add(new ServerDesc("mail.example.com", 7001, new UserCredentials("admin", "aGFzaA==")));
        servers.add(new ServerDescTest("test", 1));
        // Save and the final load each use their own processor instance over the same directory.
        new LocalAppSettingsProcessor(context, appDir).save(servers);

        List<IServerDesc> loaded = List.copyOf(new LocalAppSettingsProcessor(context, appDir).load());
        assertEquals(2, loaded.size());
        // Loaded servers keep the order they were saved in: the real server at index 0, the test
        // server at 1.
        IServerDesc real = loaded.get(0);
        assertFalse(real instanceof ServerDescTest);
        assertEquals("mail.example.com", real.getAddress());
        assertEquals(7001, real.getPort());
        assertEquals(servers.getAt(0).getId(), real.getId());
        assertEquals("admin", real.getUserCredentials().getLogin());
        // The password string comes back exactly as it was saved.
        assertEquals("aGFzaA==", real.getUserCredentials().getPassword());
        IServerDesc test = assertInstanceOf(ServerDescTest.class, loaded.get(1));
        assertEquals(servers.getAt(1).getId(), test.getId());
        assertNull(test.getUserCredentials());
    }
}
