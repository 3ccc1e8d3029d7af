/*
 * Classifies a message as new, reply or forward from its lowercased subject prefix and its
 * IN_REPLY_TO header, and reports whether that class is the one a MessageTypeReqDesc asks for.
 * proceed turns a null subject into an empty string and derives the reply and forward flags
 * through the two private checks. A message counts as new when neither flag holds. proceed then
 * logs the outcome and, only on a match, records an entry in the MultiRecipientsMapDesc held in
 * the shared context, which ReqMatcherBase.getMatchedMap later returns.
 */
package msh.app.lib.req;

import java.util.Optional;

import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MultiRecipientsMapDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.req.iface.ReqBase;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

import org.apache.commons.lang3.StringUtils;

public class MessageTypeReq extends ReqBase<MessageTypeReqDesc> {

    public static final String SUBJECT_BEGIN_WITH_FWD = "Fwd:";
    public static final String SUBJECT_BEGIN_WITH_FW = "Fw:";
    public static final String SUBJECT_BEGIN_WITH_RE = "Re:";
    
    private final IContext context;
    private final Message message;

    public MessageTypeReq(IContext context, Message message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    /**
     * Builds the label for the log only and has no effect on the result. The two flags cannot both
     * be true because "re:" and "fw:"/"fwd:" cannot both prefix one subject.
     */
    private static String getMessageIsText(boolean messageIsReply, boolean messageIsForward) {
        String forwardOrNew = messageIsForward ? "Forward" : "New";
        return messageIsReply ? "Reply" : forwardOrNew;
    }

    @Override
    public boolean proceed(MessageTypeReqDesc desc) {
        info("Message Type requirement.");
        info("Trying to match '%s'...", desc.getMessageType().toString());

        // The prefix constants are lowercased too, so "RE: x" and "re: x" are treated alike.
        String subjectInLowerCase = Optional.ofNullable(message.getSubject()).orElse("").toLowerCase();
        boolean messageIsReply = isMessageReply(subjectInLowerCase);
        boolean messageIsForward = isMessageForward(subjectInLowerCase);
        // New means that neither check passed, so the subject "Re: hi" with no IN_REPLY_TO header
        // value counts as new, not as a reply.
        boolean messageIsNew = !(messageIsReply || messageIsForward);
        boolean messageMatched;
        
        // A switch expression must cover every constant of the message type enum, so adding a
        // constant stops this from compiling until a case is added.
        messageMatched = switch(desc.getMessageType()) {
             case NEW -> messageIsNew;
             case REPLY -> messageIsReply;
             case FORWARD -> messageIsForward;
             case REPLY_OR_FORWARD -> messageIsReply || messageIsForward; 
        };

        info("Message is: '%s'", getMessageIsText(messageIsReply, messageIsForward));
        info(messageMatched ? "Match." : "Not match.");
        
        // Runs after logging and records nothing when the type did not match.
        addRecipientsMapEntry(messageMatched);

        return messageMatched;
    }

    /**
     * Both prefixes are checked because "fwd:" does not start with "fw:" (the third character
     * differs). A forward also needs a non-blank IN_REPLY_TO header, so "Fwd: x" without that
     * header is not a forward.
     */
    private boolean isMessageForward(String subjectInLowerCase) {
        boolean subjectMatchFWD = subjectInLowerCase.startsWith(SUBJECT_BEGIN_WITH_FWD.toLowerCase());
        boolean subjectMatchFW = subjectInLowerCase.startsWith(SUBJECT_BEGIN_WITH_FW.toLowerCase());
        // A missing header maps to an empty value, which isNoneBlank reports as false.
        boolean headerMatch = StringUtils.isNoneBlank(message.getOneHeader(Header.IN_REPLY_TO).map(MimeHeader::getValue).orElse(StringHelper.empty()));        

        return headerMatch && (subjectMatchFW || subjectMatchFWD);
    }
    
    /**
     * A reply needs the subject to start with "re:" in any case and a non-blank IN_REPLY_TO header
     * value.
     */
    private boolean isMessageReply(String subjectInLowerCase) {
        boolean subjectMatch = subjectInLowerCase.startsWith(SUBJECT_BEGIN_WITH_RE.toLowerCase());
        boolean headerMatch = StringUtils.isNoneBlank(message.getOneHeader(Header.IN_REPLY_TO).map(MimeHeader::getValue).orElse(StringHelper.empty()));

        return subjectMatch && headerMatch;
    }
    
    /**
     * Puts the MessageTypeReqDesc class as a key with an empty value. If the context holds no map,
     * nothing is recorded.
     */
    private void addRecipientsMapEntry(boolean requirementMatched) {
        if (requirementMatched) {
            Optional.ofNullable(context.get(MultiRecipientsMapDesc.class))
                    .map(MultiRecipientsMapDesc.class::cast)
                    .ifPresent(map -> map.put(MessageTypeReqDesc.class, StringHelper.empty()));
        }
    }
}
