/*
 * Turns a file path into a DataSource for attaching. It returns empty when the path does not exist
 * or names a directory, and logs each skip through the trace if one is set.
 */
package msh.app.lib.action;

import jakarta.activation.DataSource;
import jakarta.activation.FileDataSource;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

import msh.app.lib.log.iface.IMessageProcessingTrace;

public class SystemAttachmentLoaderService implements AttachmentLoaderService {

    private IMessageProcessingTrace trace;

    @Override
    public void setMessageProcessingTrace(IMessageProcessingTrace trace) {
        this.trace = trace;
    }

    @Override
    public Optional<DataSource> load(String filePath) {
        // A relative path is resolved against the process working directory.
        File file = new File(filePath);
        if (!file.exists()) {
            info("File '%s' not exists. Skipping.", filePath);
            return Optional.empty();
        }

        if (file.isDirectory()) {
            info("'%s' is directory. Skipping.", filePath);
            return Optional.empty();
        }

        // The file content is not read here; FileDataSource opens the file only when its stream is
        // requested.
        return Optional.of(new FileDataSource(file));
    }

    /**
     * Does nothing when no trace has been set, so the loader also works without logging.
     */
    private void info(String format, Object... arguments) {
        if (Objects.nonNull(trace)) {
            trace.info(format, arguments);
        }
    }
}
