/*
 * Registers, for one message, a handler for each requirement descriptor type, all built on the
 * same context and message. ReqMatcherBase.proceed later hands each descriptor of a collection to
 * MultiCommands, which picks the handler from these Class keys. Some keys are descriptor
 * interfaces and others are concrete classes, so a new descriptor type needs its own add call here
 * or no handler is registered for it. Because the handlers capture the message, a ReqMatcher
 * serves exactly that one message.
 */
package msh.app.lib.req;

import msh.app.lib.Message;
import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.desc.AttachEncryptedReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.req.desc.iface.IAllMessagesReqDesc;
import msh.app.lib.req.desc.iface.IAttachCountReqDesc;
import msh.app.lib.req.desc.iface.IAttachNameReqDesc;
import msh.app.lib.req.desc.iface.IAttachSizeReqDesc;
import msh.app.lib.req.desc.iface.IAttachTypeReqDesc;
import msh.app.lib.req.desc.iface.IExternalScriptReqDesc;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.app.lib.req.desc.iface.IMessageHeaderReqDesc;
import msh.app.lib.req.desc.iface.IMessageRecipientsCountReqDesc;
import msh.app.lib.req.desc.iface.IMessageSizeReqDesc;
import msh.lib.base.iface.IContext;

public class ReqMatcher extends ReqMatcherBase {

    /**
     * super runs first and throws InvalidParameterException for a null context or message, so no
     * handler is built with a null argument.
     */
    public ReqMatcher(IContext context, Message message) {
        super(context, message);
        
        add(IAttachCountReqDesc.class, new AttachCountReq(context, message));
        add(IAttachNameReqDesc.class, new AttachNameReq(context, message));
        add(IAttachSizeReqDesc.class, new AttachSizeReq(context, message));
        add(IAttachTypeReqDesc.class, new AttachTypeReq(context, message));
        add(IMessageHeaderReqDesc.class, new MessageHeaderReq(context, message));
        add(IMessageSizeReqDesc.class, new MessageSizeReq(context, message));
        add(IMessageRecipientsCountReqDesc.class, new MessageRecipientsCountReq(context, message));
        add(IAllMessagesReqDesc.class, new AllMessagesReq(context, message));
        // The two count-based requirements and the keyword, direction, type, sender and recipient
        // requirements are keyed by their concrete descriptor class instead of an interface.
        add(MessageCountBasedOnSenderReqDesc.class, new MessageCountBasedOnSenderReq(context, message));
        add(MessageCountBasedOnRecipientReqDesc.class, new MessageCountBasedOnRecipientReq(context, message));
        add(MessageKeywordSearchingReqDesc.class, new MessageKeywordSearchingReq(context, message));
        add(MessageDirectionReqDesc.class, new MessageDirectionReq(context, message));
        // On a match, MessageTypeReq writes into the context's MultiRecipientsMapDesc, which is
        // the map that getMatchedMap returns.
        add(MessageTypeReqDesc.class, new MessageTypeReq(context, message));
        add(MessageSenderReqDesc.class, new MessageSenderReq(context, message));
        add(MessageRecipientReqDesc.class, new MessageRecipientReq(context, message));
        add(IMessageCountProtectionReqDesc.class, new MessageCountProtectionReq(context, message));
        add(IExternalScriptReqDesc.class, new ExternalScriptReq(context, message));
        add(AttachArchiveContentReqDesc.class, new AttachArchiveContentReq(context, message));
        add(AttachEncryptedReqDesc.class, new AttachEncryptedReq(context, message));
    }

}
