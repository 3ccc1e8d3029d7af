/*
 * Reads the raw contents of the system machine-id file, falling back to the D-Bus copy when the
 * primary file is absent or unreadable, and returns null if neither can be read.
 */
package msh.app.license.lib.id.supplier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class MachineIdSupplier implements TokenSupplier {

    /**
     * These fields are package-visible and non-final, so code in the same package can point the
     * supplier at other paths.
     */
    static String MACHINE_ID_FILE = "/etc/machine-id";
    static String MACHINE_ID_FILE_FALLBACK = "/var/lib/dbus/machine-id";

    @Override
    public byte[] get() {

        byte[] machineId = null;

        try {

            Path machineIdFilePath = Paths.get(MACHINE_ID_FILE);

            if (Files.exists(machineIdFilePath)) {

                // The whole file is returned, including any trailing newline, and the generator
                // encodes those bytes as they are.
                machineId = Files.readAllBytes(machineIdFilePath);

            }

        } catch (IOException ignored) {

        }

        // An empty primary file yields a non-null empty array, so the fallback is not tried.
        if (Objects.isNull(machineId)) {

            try {

                Path machineIdFileFallbackPath = Paths.get(MACHINE_ID_FILE_FALLBACK);

                if (Files.exists(machineIdFileFallbackPath)) {

                    machineId = Files.readAllBytes(machineIdFileFallbackPath);

                }

            } catch (IOException ignored) {

            }

        }

        return machineId;

    }

}
