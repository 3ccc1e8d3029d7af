/*
 * Returns a template position in a message body: for HTML, the offset just past the opening body
 * tag, or zero when there is none; for every other format, zero.
 */
package msh.app.lib;

import msh.app.lib.iface.ITemplatePositionFinder;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.RegexHelper;

public class StripAttachTemplatePositionFinder implements ITemplatePositionFinder {

	@Override
	public int proceed(String body, ContentFormatType format) {
		int result = -1;
		switch (format) {
			case HTML:
				result = RegexHelper.search(body, "<body");
				if (result == -1) {
					result = 0;
					break;
				}
				// If the search finds "<body class=x>" at 6, the closing bracket is at 19 and the
				// result is 20; with no ">" after the match, -1 + 1 gives 0.
				result = body.indexOf(">", result) + 1;
				break;
			default:
				result = 0;
		}
		return result;
	}
}
