/*
 * Turns an action's configured file list into an attachment collection. Each entry is read either
 * from a stored attachment collection in the context or from a file on disk whose path may contain
 * variables. Entries of any other file type are skipped, as are missing files, unknown stored ids
 * and paths whose expansion adds ".." steps. Progress goes to the processing trace when the
 * context has one.
 */
package msh.app.lib.action;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.iface.IFile;
import msh.app.lib.iface.IFileCollection;
import msh.app.lib.iface.IFilePath;
import msh.app.lib.iface.IStoredAttachmentRef;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

public class FileAttachmentsResolver {

    private final IContext context;

    private final IMessageProcessingTrace trace;

    public FileAttachmentsResolver(IContext context) {

        this.context = context;
        this.trace = context.getAs(IMessageProcessingTrace.class);

    }

    public AttachmentCollection resolve(IFileCollection files, VariablesParser parser)
            throws Exception {

        var attachments = new AttachmentCollection();

        for (IFile file : files) {

            if (file instanceof IStoredAttachmentRef storedRef) {
                addStoredAttachment(attachments, storedRef.getAttachmentId());
                continue;
            }

            if (file instanceof IFilePath filePath)
                addFileAttachment(attachments, filePath, parser);

        }

        return attachments;

    }

    private void addFileAttachment(AttachmentCollection attachments,
                                   IFilePath filePath,
                                   VariablesParser parser)
            throws Exception {

        var resolvedPath = parser.proceed(filePath.getPath(), ContentFormatType.TEXT);

        // Expanded values may not add parent directory steps to the configured path.
        if (parentSteps(resolvedPath) > parentSteps(filePath.getPath())) {
            // For example, a configured path with no ".." that expands to "a/../../b" has 2 steps
            // against 0, so it is rejected.
            info("File path '%s' leaves the configured location. Attachment not added to message.", resolvedPath);
            return;
        }

        var attachFile = new File(resolvedPath);

        if (!attachFile.exists()) {
            info("File not exists '%s'. Attachment not added to message.", resolvedPath);
            return;
        }

        // The whole file is read into memory, and an I/O failure propagates as the declared
        // Exception.
        byte[] content = Files.readAllBytes(attachFile.toPath());
        // probeContentType returns null when it cannot determine the type, so such files are sent
        // as application/octet-stream.
        String contentType = Optional.ofNullable(Files.probeContentType(attachFile.toPath()))
                .orElse("application/octet-stream");

        // Only the file's base name, not its directory, becomes the attachment name.
        attachments.add(Attachment.of(attachFile.getName(), content, contentType));
        info("Attachment from file '%s'.", resolvedPath);

    }

    private void addStoredAttachment(AttachmentCollection attachments, String attachmentId) {

        // With no stored collection in the context an empty one is used, so the lookup finds
        // nothing and the miss is logged.
        var storedAttachments = Optional
                .<StoredAttachmentCollection>ofNullable(context.getAs(StoredAttachmentCollection.class))
                .orElseGet(StoredAttachmentCollection::new);

        storedAttachments.findById(attachmentId).ifPresentOrElse(
                stored -> {
                    attachments.add(Attachment.of(stored.fileName(), stored.content(), stored.contentType()));
                    info("Stored attachment '%s'.", stored.name());
                },
                () -> info("Stored attachment '%s' not found. Attachment not added to message.", attachmentId)
        );

    }

    /**
     * Counts ".." segments, splitting on both / and \ so backslash separators count too: a/..\b/..
     * gives 2.
     */
    static long parentSteps(String path) {

        return Arrays.stream(path.split("[/\\\\]")).filter(".."::equals).count();

    }

    /**
     * Nothing is logged when the context supplies no trace.
     */
    private void info(String format, Object... arguments) {

        if (Objects.nonNull(trace))
            trace.info(format, arguments);

    }

}
