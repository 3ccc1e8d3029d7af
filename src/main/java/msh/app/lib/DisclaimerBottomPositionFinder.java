package msh.app.lib;

import msh.app.lib.iface.ITemplatePositionFinder;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.RegexHelper;

/**
 * Places a disclaimer at the end of the body: before the closing body tag in HTML, else at the
 * very end.
 */
public class DisclaimerBottomPositionFinder implements ITemplatePositionFinder {

    public DisclaimerBottomPositionFinder() {

    }

    @Override
    public int proceed(String body, ContentFormatType format) {
        if (format == ContentFormatType.HTML) {
            int result = RegexHelper.search(body, "</body>");
            if (result != -1) {
                return result;
            }
        }
        return body.length();
    }
}
