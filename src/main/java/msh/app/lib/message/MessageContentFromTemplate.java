/*
 * Supplies message content read from a template file. get takes a file reader from the context,
 * resolves the template by id, picks its HTML or text file by content format, joins that file id
 * to the templates directory and reads the file. Every failure on that path is logged to the
 * context's trace, when one is registered, and turned into an empty string.
 */
package msh.app.lib.message;

import java.io.File;
import java.util.Optional;

import lombok.Builder;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

@Builder
public class MessageContentFromTemplate implements MessageContentSupplier {
	private IContext context;
	private TemplateCollection templatesDescCollection;
	private String templateId;
	private ContentFormatType contentFormatType;
	private String templatesDirPath;

	@Override
	public String get() {
		try {
			// The reader is fetched first, so a context without one fails before any template
			// lookup or file check.
			var brf = getBufferedReadFile();
			var template = getTemplate();
			var templatePath = getTemplatePath(template);
			var templateFile = getFile(templatePath);
			return brf.proceed(templateFile);
		} catch (Exception e) {
			// The missing-reader, unknown-template and missing-file exceptions thrown below all
			// end here, so callers get empty content instead of an exception.
			logException(e);
			return StringHelper.empty();
		}
	}

	private void logException(Exception exception) {
		// A null context or no registered trace skips logging without any error.
		Optional.ofNullable(context)
				.map(c -> c.get(IMessageProcessingTrace.class))
				.map(IMessageProcessingTrace.class::cast)
				.ifPresent(trace -> trace.exception(exception));
	}

	private File getFile(String templatePath) {
		var templateFile = new File(templatePath);
		if (!templateFile.exists()) {
			throw new IllegalArgumentException("template file not found: %s".formatted(templatePath));
		}
		return templateFile;
	}

	private String getTemplatePath(Template template) {
		var filename = getFilename(template);
		return FsUtils.combinePath(templatesDirPath, filename);
	}

	/**
	 * Any format other than HTML selects the text part; a null format throws here and so ends as
	 * empty content.
	 */
	private String getFilename(Template template) {
		return contentFormatType.equals(ContentFormatType.HTML)
				? template.html().id()
				: template.text().id();
	}

	private Template getTemplate() {
		return templatesDescCollection.findById(templateId)
				.orElseThrow(() -> new IllegalArgumentException("templateId not found: %s".formatted(templateId)));
	}

	private BufferedReadFileToString getBufferedReadFile() {
		return Optional.ofNullable(context)
				.map(c -> c.get(BufferedReadFileToString.class))
				.map(BufferedReadFileToString.class::cast)
				.orElseThrow(() -> new UnsupportedOperationException("[INTERNAL ERROR] Provide valid BufferedReadFileToString implementation."));
	}
}
