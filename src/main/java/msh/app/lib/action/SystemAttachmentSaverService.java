/*
 * Writes attachment content to disk, either from a MIME part or from a raw stream, by delegating
 * to MimeHelper. It also prepares the target directory before writing. Each step is logged through
 * the trace when one has been set and is silent otherwise.
 */
package msh.app.lib.action;

import jakarta.mail.Part;

import java.io.File;
import java.io.InputStream;
import java.util.Objects;

import msh.app.lib.helpers.MimeHelper;
import msh.app.lib.log.iface.IMessageProcessingTrace;

public class SystemAttachmentSaverService implements AttachmentSaverService {

    private IMessageProcessingTrace trace;

    @Override
    public void setMessageProcessingTrace(IMessageProcessingTrace trace) {
        this.trace = trace;
    }

    @Override
    public boolean prepareDirectory(File dir) {
        if (Objects.nonNull(trace)) {
            trace.info("Creating directory '%s'.", dir.getAbsolutePath());
        }

        // An existing directory counts as ready; mkdirs also creates missing parent directories.
        // The method returns false only when the path was absent and could not be created.
        if (!dir.exists() && !dir.mkdirs()) {
            if (Objects.nonNull(trace)) {
                trace.warning("Could not create directory '%s'. Skipping.", dir.getAbsolutePath());
            }

            return false;
        }

        return true;
    }

    @Override
    public void save(File file, Part part) throws Exception {
        if (Objects.nonNull(trace)) {
            trace.info("Writing attachment to [%s]", file.getAbsolutePath());
        }

        MimeHelper.savePartToFile(file, part);
    }

    @Override
    public void save(File file, InputStream stream) throws Exception {
        if (Objects.nonNull(trace)) {
            trace.info("Writing attachment to [%s]", file.getAbsolutePath());
        }

        MimeHelper.saveStreamToFile(file, stream);
    }
}
