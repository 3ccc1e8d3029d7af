/*
 * Decides whether a message already contains the disclaimer from a given template. When the
 * descriptor is enabled and the template exists, the HTML body and the template HTML are both
 * reduced to plain text and compared with a whitespace-token fuzzy match; if that fails, the text
 * body is compared with the template text. The match succeeds when the percentage of template
 * tokens found reaches ten times the descriptor's sensitivity. Any exception during extraction or
 * matching yields false.
 */
package msh.app.lib.req;

import msh.app.lib.Message;
import msh.app.lib.helpers.MessageHelper;
import msh.app.lib.req.desc.DisclaimerNoDuplicatesDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.html.HtmlParser;
import msh.lib.base.iface.IContext;

public class DisclaimerNoDuplicatesReq extends ReqBase<DisclaimerNoDuplicatesDesc>
{
    private final TemplateCollection templates;
    private final String templateId;
    private final IContext context;
    private final Message message;

    public DisclaimerNoDuplicatesReq(IContext context, Message message, TemplateCollection templates, String templateId)
    {
        super(context);

        this.context = context;
        this.message = message;
        this.templates = templates;
        this.templateId = templateId;
    }

    @Override
    public boolean proceed(DisclaimerNoDuplicatesDesc desc)
    {
        if (!desc.isEnabled())
        {
            info("Disclaimer duplicates not active.");
            return false; // requirement is false if deactivated
        }

        var templateDesc = templates.findById(templateId);
        if (templateDesc.isEmpty())
        {
            info("Template does not exists.");
            return false;
        }

        var template = templateDesc.get();

        try
        {
            // Sensitivity 8 gives a target of 80, so at least 80 percent of the template tokens
            // must be found.
            int targetPercent = desc.getSensitivity() * 10;
            info("Target percent: %d", targetPercent);

            // + detect what body present & compare
            var htmlBody = MessageHelper.extractContent(message.getMimeMessage(), ContentFormatType.HTML);

            // A missing or empty HTML body skips straight to the text comparison, and so does an
            // HTML mismatch.
            if (htmlBody != null && ! htmlBody.isEmpty())
            {
                info("Html body length: %d", htmlBody.length());

                HtmlParser htmlParser = new HtmlParser();
                htmlParser.proceed(htmlBody);

                // The message text is read before the parser is fed the template, so each
                // getPlainText call follows its own proceed.
                var messagePlainContent = htmlParser.getPlainText();
                info("Message text content length: %d", messagePlainContent.length());

                var templateHtmlContent = template.html().content();
                htmlParser.proceed(templateHtmlContent);
                var templatePlainContent = htmlParser.getPlainText();

                if (match(messagePlainContent, templatePlainContent, targetPercent))
                {
                    return true;
                }
            }

            // otherwise compare the text body
            var textBody = MessageHelper.extractContent(message.getMimeMessage(), ContentFormatType.TEXT);
            // Without a text body there is nothing left to compare, so no disclaimer is reported.
            if (textBody == null || textBody.isEmpty())
            {
                return false;
            }
            info("Text body length: %d", textBody.length());

            var templatePlainContent = template.text().content();

            if (match(textBody, templatePlainContent, targetPercent))
            {
                return true;
            }

            return false;
        }
        catch (Exception ex) {
            exception(ex);
            return false;
        }
    }

    /**
     * Scores how many search tokens appear in the input in order, compared case-insensitively, and
     * checks the resulting percentage against targetPercent.
     */
    protected boolean match(String input, String search, int targetPercent)
    {
        // Trimming first keeps leading whitespace from producing an empty token; an empty string
        // still splits into one empty token, so searchTokens.length is never 0 for the division
        // below.
        String[] inputTokens = input.trim().split("\\s+");
        String[] searchTokens = search.trim().split("\\s+");

        int searchIndex = 0;
        int inputIndex = 0;
        int matchedTokens = 0;
        int missedTokens = 0;
        int missingTokens = 0;

        // STARTING skips input until the first search token appears, MATCHING advances both sides
        // while tokens agree, and SEARCHING scans ahead in the input for the current search token
        // after a mismatch.
        State state = State.STARTING;
        while (inputIndex < inputTokens.length)
        {
            String inputToken = inputTokens[inputIndex];
            if (searchIndex >= searchTokens.length)
            {
                break;
            }

            String searchToken = searchTokens[searchIndex];
            // Only the single empty token from an empty or all-whitespace search string reaches
            // this branch.
            if (searchToken.trim().isEmpty())
            {
                ++ searchIndex; // continue to next non-empty search token
                continue;
            }

            switch (state)
            {
                case STARTING:
                    // If the first search token never occurs, the loop consumes all input here
                    // with nothing matched, giving a hit percent of 0.
                    if (inputToken.equalsIgnoreCase(searchToken))
                    {
                        state = State.MATCHING;
                    }
                    else
                    {
                        ++ inputIndex;
                    }
                    break;
                case SEARCHING:
                    if (missingTokens > 9) // give up on this search token after 10 misses
                    {
                        // missingTokens is 10 here, so the input rewinds to the token where the
                        // search began and scanning resumes there for the next search token, still
                        // in SEARCHING.
                        inputIndex -= missingTokens; // Jump to the first missing token occurrence
                        missingTokens = 0;
                        ++ searchIndex; // Jump over token that can't be found
                        ++ missedTokens;
                    }
                    else if (inputToken.equalsIgnoreCase(searchToken))
                    {
                        state = State.MATCHING;
                        missingTokens = 0;
                    }
                    else
                    {
                        ++ inputIndex;
                        ++ missingTokens;
                    }
                    break;
                case MATCHING:
                    if (inputToken.equalsIgnoreCase(searchToken))
                    {
                        ++ searchIndex; // continue matching
                        ++ inputIndex;
                        ++ matchedTokens;
                    }
                    else
                    {
                        state = State.SEARCHING;
                    }
                    break;
            }

            if (searchIndex >= searchTokens.length)
            {
                break;
            }
        }

        // Every search token that was not matched counts as missed, whether it was skipped or
        // never reached.
        if (missedTokens < searchTokens.length - matchedTokens)
        {
            missedTokens = searchTokens.length - matchedTokens;
        }

        info("Missed tokens: %d", missedTokens);
        // The float result is truncated: 15 of 20 tokens matched leaves 5 missed, 100 - 25 = 75,
        // which passes a target of 70 but not 80.
        int hitPercent = (int) (100.0f - ((float) missedTokens / searchTokens.length * 100.0f));
        info("Hit percent: %d", hitPercent);

        if (hitPercent >= targetPercent)
        {
            info("Disclaimer found.");
            return true;
        }
        else
        {
            info("Disclaimer not found.");
            return false;
        }
    }

    public enum State
    {
        STARTING,
        SEARCHING,
        MATCHING
    }
}
