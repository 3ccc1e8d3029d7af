/*
 * Builds the condition processor for policy rules. Its constructor hands sixteen pairs to the
 * inherited add method, each tying a requirement descriptor class to an XML handler. The class
 * keeps no state of its own, so an instance carries the base constructor's setup plus the fixed
 * list below. PolicyRulesGroupXmlNode passes this processor to RuleXmlNode together with
 * PolicyActionDescXmlProcessor whenever rules are read or written.
 */
package msh.app.lib.settings.policyrules;

import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.desc.AttachNameReqDesc;
import msh.app.lib.req.desc.AttachSizeReqDesc;
import msh.app.lib.req.desc.AttachTypeReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageRecipientsCountReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageSizeReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.xml.ReqDescXmlProcessorBase;
import msh.app.lib.xml.req.AllMessagesReqDescXml;
import msh.app.lib.xml.req.AttachCountReqDescXml;
import msh.app.lib.xml.req.AttachNameReqDescXml;
import msh.app.lib.xml.req.AttachSizeReqDescXml;
import msh.app.lib.xml.req.AttachTypeReqDescXml;
import msh.app.lib.xml.req.MessageCountBasedOnRecipientReqDescXml;
import msh.app.lib.xml.req.MessageCountBasedOnSenderReqDescXml;
import msh.app.lib.xml.req.MessageCountReqDescXml;
import msh.app.lib.xml.req.MessageDirectionReqDescXml;
import msh.app.lib.xml.req.MessageHeaderReqDescXml;
import msh.app.lib.xml.req.MessageKeywordSearchingReqDescXml;
import msh.app.lib.xml.req.MessageRecipientReqDescXml;
import msh.app.lib.xml.req.MessageRecipientsCountReqDescXml;
import msh.app.lib.xml.req.MessageSenderReqDescXml;
import msh.app.lib.xml.req.MessageSizeReqDescXml;
import msh.app.lib.xml.req.MessageTypeReqDescXml;

public class PolicyReqDescXmlProcessor extends ReqDescXmlProcessorBase {
    /**
     * The base constructor runs first. Each add then passes a class literal and a fresh handler,
     * so handler objects are never shared between processor instances.
     */
    public PolicyReqDescXmlProcessor() {
        super();
        add(AttachCountReqDesc.class, new AttachCountReqDescXml());
        add(AttachNameReqDesc.class, new AttachNameReqDescXml());
        add(AttachSizeReqDesc.class, new AttachSizeReqDescXml());
        add(AttachTypeReqDesc.class, new AttachTypeReqDescXml());
        add(MessageHeaderReqDesc.class, new MessageHeaderReqDescXml());
        // This is the one pair whose names do not line up. The descriptor is
        // MessageCountProtectionReqDesc from the protector package, and its handler is
        // MessageCountReqDescXml.
        add(MessageCountProtectionReqDesc.class, new MessageCountReqDescXml());
        add(MessageSizeReqDesc.class, new MessageSizeReqDescXml());
        // These are counting conditions on recipients per message and on messages per sender or
        // per recipient. They are followed by keyword, direction, type, all-messages, sender and
        // recipient conditions.
        add(MessageRecipientsCountReqDesc.class, new MessageRecipientsCountReqDescXml());
        add(MessageCountBasedOnSenderReqDesc.class, new MessageCountBasedOnSenderReqDescXml());
        add(MessageCountBasedOnRecipientReqDesc.class, new MessageCountBasedOnRecipientReqDescXml());
        add(MessageKeywordSearchingReqDesc.class, new MessageKeywordSearchingReqDescXml());
        add(MessageDirectionReqDesc.class, new MessageDirectionReqDescXml());
        add(MessageTypeReqDesc.class, new MessageTypeReqDescXml());
        add(AllMessagesReqDesc.class, new AllMessagesReqDescXml());
        add(MessageSenderReqDesc.class, new MessageSenderReqDescXml());
        add(MessageRecipientReqDesc.class, new MessageRecipientReqDescXml());
    }
}
