package msh.pm.admin.tree.rulestester.service;

import jakarta.activation.DataSource;
import jakarta.mail.Part;

import java.io.File;
import java.io.InputStream;
import java.util.Optional;

import msh.app.lib.action.AttachmentLoaderService;
import msh.app.lib.action.AttachmentSaverService;
import msh.app.lib.log.iface.IMessageProcessingTrace;

/**
 * Attachment saving and loading for the rules tester: the paths name files on the mail server, so
 * nothing is written to or read from the admin's disk; the trace tells what the server would do.
 */
public class RulesTesterAttachmentFilesService implements AttachmentSaverService, AttachmentLoaderService {

	private IMessageProcessingTrace trace;

	@Override
	public void setMessageProcessingTrace(IMessageProcessingTrace trace) {
		this.trace = trace;
	}

	private void info(String format, Object... args) {
		Optional.ofNullable(trace).ifPresent(it -> it.info(format, args));
	}

	@Override
	public boolean prepareDirectory(File destinationDirectory) {
		return true;
	}

	@Override
	public void save(File outputFile, Part bp) {
		info("Rules tester: the server would save the attachment to %s (nothing is written here).", outputFile);
	}

	@Override
	public void save(File outputFile, InputStream inputStream) {
		info("Rules tester: the server would save the attachment to %s (nothing is written here).", outputFile);
	}

	@Override
	public Optional<DataSource> load(String attachPath) {
		info("Rules tester: the server would attach the file %s (it is not read here).", attachPath);
		return Optional.empty();
	}
}
