package msh.lib.base.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.experimental.UtilityClass;

/**
 * Zip helpers.
 */
@UtilityClass
public class ZipHelper {

    /**
     * A zip archive holding the content as one entry of the given name.
     */
    public static byte[] zipBytes(String entryName, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
