/*
 * Finds the character index in a message body where a signature should go. It tries every
 * separator pattern that the context's ISignatureSettings gives for the format and keeps the
 * earliest match. For HTML with no match it falls back to the closing body tag, and otherwise to
 * the end of the body. Progress is logged through the context's trace when one is registered.
 */
package msh.app.lib;

import java.util.List;

import msh.app.lib.iface.ISignatureSettings;
import msh.app.lib.iface.ITemplatePositionFinder;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public class SignaturePositionFinder implements ITemplatePositionFinder {

	private ISignatureSettings settings;
	private IContext context;
	
	/**
	 * The settings are read once here and must be present, or construction fails; the context is
	 * kept so the trace can be looked up on each log call.
	 */
	public SignaturePositionFinder(IContext context) {
		this.context = context;
		this.settings = (ISignatureSettings) context.get(ISignatureSettings.class);
		if( settings == null )
			throw new UnsupportedOperationException("[INTERNAL ERROR] Provide valid ISignatureSettings implementation.");
	}
	
	@Override
	public int proceed(String body, ContentFormatType format) {
		info("Searching reply separator [%s]...", format.toString());
		
		List<String> items = null;
		
		// Only HTML gets its own list; every other format uses the plain-text patterns.
		switch( format ) {
		case HTML:
			items = settings.getHtmlItems();
			break;
		default:
			// all other treat as plain
			items = settings.getPlainItems();
			break;		
		}
		
		// Starting at body.length() means "no match", and it is also the result when nothing is
		// found.
		int indexOfSignaturePlacement = body.length();
		for( String searchingPattern : items ) {
			info("Trying to find reply separator using: %s", searchingPattern);
			
			int currentPosition = RegexHelper.search(body, searchingPattern);
			if( currentPosition != -1 ) {
				info("Reply separator found at: %d", currentPosition);
				// Keeps the earliest match over all patterns: matches at 40 and 25 in a
				// 100-character body give 25.
				if( currentPosition < indexOfSignaturePlacement )
					indexOfSignaturePlacement = currentPosition;
			}
		}
		
		// Runs only when no separator matched, so a found separator always takes precedence over
		// the body tag.
		if( format == ContentFormatType.HTML && indexOfSignaturePlacement == body.length() ) {
			// we didn't found any reply separators
			// lets try to find end of html body
			int currentPosition = RegexHelper.search(body, "</body>");
			if( currentPosition != -1 ) {
				indexOfSignaturePlacement = currentPosition;
				info("Reply separator not found, using end of html body: %d", indexOfSignaturePlacement);
			}
			else {
				info("Didn't found end of body tag in html message.");
			}
		}
		
		// After the HTML fallback found a tag the index is below the length, so this is logged
		// only when the whole body is used.
		if( indexOfSignaturePlacement == body.length() )
			info("Reply separator not found, using end of whole message body: %d", indexOfSignaturePlacement);
		
		return indexOfSignaturePlacement;
	}
	
	/**
	 * Looks up the trace on every call and returns silently when none is registered, so logging is
	 * optional.
	 */
	protected void info(String format, Object... arguments) {
		IMessageProcessingTrace logger = (IMessageProcessingTrace) context.get(IMessageProcessingTrace.class);
		if( logger == null )
			return;
		
		logger.info(String.format(format, arguments));
	}
	
}
