/*
 * Reads a stream to its end. The stream is left open for the caller to close.
 */
package msh.lib.base.helpers;

import java.io.IOException;
import java.io.InputStream;

import lombok.experimental.UtilityClass;

/**
 * Stream helpers.
 */
@UtilityClass
public class StreamHelper {

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        return inputStream.readAllBytes();
    }
}
