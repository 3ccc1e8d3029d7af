/*
 * Puts a signature template into a message body. A FIXED position replaces the first literal
 * occurrence of its value with the template. Without a position, or with any other type, it asks
 * the finder for an index and splices the template in there, wrapped in HTML or plain-text
 * separators. Steps are traced through the context when a trace is available.
 */
package msh.app.lib;

import java.util.Optional;
import java.util.regex.Matcher;

import msh.app.lib.iface.ITemplateInserter;
import msh.app.lib.iface.ITemplatePositionFinder;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class TemplateInserter implements ITemplateInserter {

	private ITemplatePositionFinder finder;
	/**
	 * Stays null with the two-argument constructor, which always routes to the finder.
	 */
	private TemplatePosition position = null;
	private IContext context;
	
	public TemplateInserter(IContext context, ITemplatePositionFinder finder) {
		this.context = context;
		this.finder = finder;
	}
	
	public TemplateInserter(IContext context, ITemplatePositionFinder finder, TemplatePosition position) {
		this.context = context;
		this.finder = finder;
		this.position = position;
	}
	
	@Override
	public String addTemplate(ContentFormatType format, String body, String template) {
		if( position != null && position.getType() == TemplatePositionType.FIXED )
			return replaceFixed(body, template);
		
		// A REGEX position ignores its value here; placement is entirely up to the finder.
		return useFinder(format, body, template);
	}
	
	private String useFinder(ContentFormatType format, String body, String template) {
		switch( format ) {
		case HTML:
			return insertHtml(body, template);
		case TEXT:
			return insertText(body, template);
		// Formats other than HTML and TEXT return the body unchanged.
		default:
			return body;
		}
	}
	
	private String replaceFixed(String body, String template) {
		info("Inserting template (with fixed string)...");
		
		String fixedString = position.getValue();
		// Escaping makes the value match literally; only the first occurrence is replaced, and a
		// body without it comes back unchanged.
		String normalizedFixedString = RegexHelper.escapeRegexCharacters(fixedString);
		
		info("Replacing fixed string [%s] with template...", normalizedFixedString);
		
		// template is inserted literally, '$' and '\' are not group references
		return body.replaceFirst(normalizedFixedString, template == null ? null : Matcher.quoteReplacement(template));
	}
	
	private String insertHtml(String body, String template) {
		info("Inserting html template...");
		
		// The finder's index must lie between 0 and body.length(), or substring throws.
		int indexOfSignaturePlacement = finder.proceed(body, ContentFormatType.HTML);
		
		// For "<html><body>Hi</body></html>" with the finder at 14, this gives
		// "<html><body>Hi<br><br><div>SIG</div></body></html>".
		String   top = body.substring(0, indexOfSignaturePlacement);
		String   separator = "<br><br>";
		String   divBegin = "<div>";
		String   signature = template;
		String   divEnd = "</div>";
		String   bottom = body.substring(indexOfSignaturePlacement, body.length()); 
		
		StringBuilder builder = new StringBuilder();
		builder.append(top);
		builder.append(separator);
		builder.append(divBegin);
		builder.append(signature);
		builder.append(divEnd);
		builder.append(bottom);
		
		return builder.toString();
	}
	
	private String insertText(String body, String template) {
		info("Inserting text template...");
		
		int indexOfSignaturePlacement = finder.proceed(body, ContentFormatType.TEXT);
		
		String   top = body.substring(0, indexOfSignaturePlacement);
		// The same blank-line separator goes before and after the signature: body "Hello" with
		// index 5 gives "Hello\n\nSIG\n\n".
		String   separator = "\n\n";
		String   bottom = body.substring(indexOfSignaturePlacement, body.length()); 
		String   signature = template;
		
		StringBuilder builder = new StringBuilder();
		builder.append(top);
		builder.append(separator);
		builder.append(signature);
		builder.append(separator);
		builder.append(bottom);
		
		return builder.toString();
	}
	
	/**
	 * Tolerates a null context or a missing trace by doing nothing; the message is formatted only
	 * when a trace exists.
	 */
	protected void info(String format, Object... arguments) {
		Optional.ofNullable(this.context)
			.map(c -> c.get(IMessageProcessingTrace.class)).map(IMessageProcessingTrace.class::cast)
			.ifPresent(trace -> trace.info(format.formatted(arguments)));
	}

}
