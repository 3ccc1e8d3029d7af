/*
 * Checks the message's MIME headers against one of four conditions: a header is present, present
 * with a matching value, present without a matching value, or not present. Headers are scanned in
 * order and the scan stops at the first one that qualifies. The result is then decided from two
 * flags: whether such a header was found and, for withoutValue, whether its value matched. On
 * success a marker entry is added to the context's MultiRecipientsMapDesc.
 */
package msh.app.lib.req;

import java.util.Optional;

import msh.app.lib.HeaderConditionType;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.iface.IMessageHeaderReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class MessageHeaderReq extends ReqBase<IMessageHeaderReqDesc> {

    private Message message;
    private IContext context;

    public MessageHeaderReq(IContext ctx, Message message) {
        super(ctx);
        this.context = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(IMessageHeaderReqDesc req) {

        this.info("Header requirement.");

        HeaderConditionType type = req.getType();

        // This default text covers notPresent; the switch below replaces it for the other three
        // types.
        String msg = String.format("Trying to not match header '%s' with %s pattern.",
            req.getName(), req.getSearchPattern().toString());

        switch (req.getType()) {
            case present -> msg = String.format("Trying to match header '%s' with %s pattern",
                req.getName(), req.getSearchPattern().toString());
            case withValue -> msg = String.format("Trying to match header '%s' with %s pattern value '%s'",
                req.getName(), req.getSearchPattern().toString(), req.getValue());
            case withoutValue -> msg = String.format("Trying to match header '%s' without %s pattern value '%s'",
                req.getName(), req.getSearchPattern().toString(), req.getValue());
        }

        this.info(msg);

        // Init variables
        boolean found = false, valueOK = false;

        MimeHeaderCollection mimeHeaders = this.message.getHeaderCollection();

        for (MimeHeader header : mimeHeaders) {
            String name = header.getName();
            String value = header.getValue();

            // Newlines are removed only for this log line; matching below uses the raw value.
            this.info(String.format("Processing '%s' with value '%s'", name, value.replace("\n", "").trim()));

            if (req.getType() == HeaderConditionType.notPresent) {
                // For notPresent only the header name matters.
                if (RegexHelper.match(req.getSearchPattern(), name, req.getName()) == false) {
                    continue;
                }
            } else {
                // For withValue a header qualifies only if both name and value match, so a
                // same-named header with a different value is skipped and the scan moves on.
                if (RegexHelper.match(req.getSearchPattern(), name, req.getName()) == false || 
                    (type == HeaderConditionType.withValue && 
                    RegexHelper.match(req.getSearchPattern(), value, req.getValue()) == false)) {
                    continue;
                }
                // For withoutValue the first header with a matching name is taken, and later
                // headers with that name are never examined. Example: X-Tag "a" then X-Tag "b"
                // with value pattern "b" gives valueOK=false, so the requirement matches.
                if (type == HeaderConditionType.withoutValue) {
                    valueOK = RegexHelper.match(req.getSearchPattern(), value, req.getValue());
                }
            }

            found = true;
            this.info(String.format("Header found '%s' with value '%s'", name, value));
            break;
        }

        // The requirement fails when a header is found for notPresent or withoutValue with a
        // matching value, and when none is found for present, withValue or withoutValue. So
        // withoutValue still requires the header to exist.
        if (found == true) {
            
            switch (type) {
                case withoutValue:
                    if (valueOK == true) {
                        this.info("Not match.");
                        return false;
                    }
                    break;
                
                case notPresent:
                    this.info("Not match.");
                    return false;

                default:
                    break;
            }

        } else {
            switch (type) {
                case present, withValue, withoutValue: {
                    this.info("Not match.");
                    return false;
                }
                default:
                    break;
            }
        }

        // The marker records that this requirement matched; its value is an empty string.
        Optional.ofNullable(this.context.get(MultiRecipientsMapDesc.class))
            .map(MultiRecipientsMapDesc.class::cast)
            .ifPresent(map -> map.put(MessageHeaderReqDesc.class, StringHelper.empty()));
        
        this.info("Match.");
        return true;
    }
}
