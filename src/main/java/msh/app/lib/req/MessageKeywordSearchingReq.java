/*
 * Searches for the description's pattern in the subject, the body, or both, as selected by
 * getSearchIn. Body search parses the MIME structure and checks the HTML part as extracted plain
 * text, then the text part. Any exception raised while searching is logged and ends as a
 * non-match.
 */
package msh.app.lib.req;

import msh.app.lib.Message;
import msh.app.lib.MessageMimeParser;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.html.HtmlParser;
import msh.lib.base.iface.IContext;

public class MessageKeywordSearchingReq extends ReqBase<MessageKeywordSearchingReqDesc> {

    private Message message;

    public MessageKeywordSearchingReq(IContext ctx, Message message) {
        super(ctx);
        this.message = message;
    }

    @Override
    public boolean proceed(MessageKeywordSearchingReqDesc desc) {

        this.info("Message Subject or Body contains requirement.");

        try {

            // Each case returns true on a match or breaks to the shared non-match path below. A
            // search target with no case also ends there.
            switch (desc.getSearchIn()) {

                case BODY:
                    if (searchInBody(desc) == true) {
                        return true;
                    } else {
                        // Just log
                        break;
                    }

                case SUBJECT:
                    if (searchInSubject(desc) == true) {
                        return true;
                    } else {
                        // Just log
                        break;
                    }

                // The subject is tried first, so the body is parsed only when the subject does not
                // match.
                case SUBJECT_BODY:
                    boolean res = false;
                    if (searchInSubject(desc) == true) {
                        res = true;
                    } else {

                        if (searchInBody(desc) == true) {
                            res = true;
                        }
                    }
                    if (res == true) {
                        return true;
                    } else {
                        // Just log
                        break;
                    }
            }

        } catch (Exception e) {
            // Parse or match failures are logged here and fall through to return false, so they do
            // not propagate to the caller.
            this.exception(e);
        }

        this.info("Not match.");
        return false;
    }

    private boolean searchInSubject(MessageKeywordSearchingReqDesc desc) {

        String subject = this.message.getSubject();
        this.info("Search in message subject: '%s'", subject);

        // Search in subject
        this.info("Searching '%s' with '%s' pattern.", desc.getPattern(), desc.getSearchPatternType());

        // The pattern type decides how RegexHelper compares the pattern with the subject.
        boolean result = RegexHelper.match(desc.getSearchPatternType(), subject, desc.getPattern());
        if (result == true) {
            this.info("Match");
            return true;
        }

        return false;
    }

    private boolean searchInBody(MessageKeywordSearchingReqDesc desc) throws Exception {

        // Using parser
        MessageMimeParser parser = new MessageMimeParser();
        // The parser must be run on the message before its body getters are read.
        parser.proceed(this.message);

        String htmlBody = parser.getHtmlBody();
        if (htmlBody != null && !htmlBody.isEmpty()) {

            // Search through HTML
            HtmlParser htmlParser = new HtmlParser();
            // The HTML part is searched through the plain text HtmlParser extracts, not through
            // the raw markup.
            htmlParser.proceed(htmlBody);

            String text = htmlParser.getPlainText();
            this.info(String.format("Html, length: %d", text.length()));

            this.info(String.format("Searching '%s' with '%s' pattern.", desc.getPattern(), desc.getSearchPatternType()));

            boolean result = RegexHelper.match(desc.getSearchPatternType(), text, desc.getPattern());
            if (result == true) {
                this.info("Match.");
                return true;
            }
        }

        // The text part is checked even when an HTML part exists but did not match, so a match in
        // either part counts.
        String textBody = parser.getTextBody();
        if (textBody != null && !textBody.isEmpty()) {

            this.info(String.format("Text, length: %d", textBody.length()));
            this.info(String.format("Searching '%s' with '%s' pattern.", desc.getPattern(), desc.getSearchPatternType()));

            boolean result = RegexHelper.match(desc.getSearchPatternType(), textBody, desc.getPattern());
            if (result == true) {
                this.info("Match.");
                return true;
            }
        }

        // Info
        if ((htmlBody == null || htmlBody.isEmpty()) && (textBody == null || textBody.isEmpty())) {
            // This is logged only when both parts are null or empty; a body that exists but does
            // not match logs nothing extra.
            this.info("Nothing to search. No body.");
        }

        return false;
    }
}
