/*
 * Gives the offset in a message body where a top disclaimer is inserted: just after the opening
 * body tag for HTML, otherwise the start, 0.
 */
package msh.app.lib;

import msh.app.lib.iface.ITemplatePositionFinder;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.RegexHelper;

public class DisclaimerTopPositionFinder implements ITemplatePositionFinder {

    public DisclaimerTopPositionFinder() {

    }

    @Override
    public int proceed(String body, ContentFormatType format) {
        int result = 0;

        switch (format) {
            case ContentFormatType.HTML -> {
                result = RegexHelper.search(body, "<body");
                if (result != -1) {
                    // Moves past the first '>' after the match; if none follows, indexOf gives -1
                    // and the result is 0.
                    result = body.indexOf(">", result) + 1;
                } else {
                    result = 0;
                }
            }
            default -> {

            }
        }

        return result;
    }
}
