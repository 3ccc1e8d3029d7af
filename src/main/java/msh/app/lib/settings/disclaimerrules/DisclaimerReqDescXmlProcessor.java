/*
 * Sets up the processor that reads and writes the conditions and exceptions of disclaimer rules by
 * pairing each requirement description class with its XML handler. DisclaimerRulesXmlNode keeps
 * one shared instance and passes it to DisclaimerRuleXmlNode for both lists, so a requirement kind
 * added here becomes available in both.
 */
package msh.app.lib.settings.disclaimerrules;

import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.desc.AttachEncryptedReqDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.xml.ReqDescXmlProcessorBase;
import msh.app.lib.xml.req.AllMessagesReqDescXml;
import msh.app.lib.xml.req.AttachArchiveContentReqDescXml;
import msh.app.lib.xml.req.AttachCountReqDescXml;
import msh.app.lib.xml.req.AttachEncryptedReqDescXml;
import msh.app.lib.xml.req.ExternalScriptReqDescXml;
import msh.app.lib.xml.req.MessageDirectionReqDescXml;
import msh.app.lib.xml.req.MessageHeaderReqDescXml;
import msh.app.lib.xml.req.MessageKeywordSearchingReqDescXml;
import msh.app.lib.xml.req.MessageRecipientReqDescXml;
import msh.app.lib.xml.req.MessageSenderReqDescXml;
import msh.app.lib.xml.req.MessageTypeReqDescXml;

public class DisclaimerReqDescXmlProcessor extends ReqDescXmlProcessorBase {

	public DisclaimerReqDescXmlProcessor() {
		super();
		// Eleven class-to-handler pairs are registered here. A requirement type that is not added
		// here has no handler in this processor. Supporting a new condition kind in disclaimer
		// rules means adding its description class and XML handler as one more pair.
		add(MessageHeaderReqDesc.class, new MessageHeaderReqDescXml());
		add(MessageKeywordSearchingReqDesc.class, new MessageKeywordSearchingReqDescXml());
		add(AllMessagesReqDesc.class, new AllMessagesReqDescXml());
		add(MessageDirectionReqDesc.class, new MessageDirectionReqDescXml());
		add(AttachCountReqDesc.class, new AttachCountReqDescXml());
		add(MessageTypeReqDesc.class, new MessageTypeReqDescXml());
		add(MessageSenderReqDesc.class, new MessageSenderReqDescXml());
		add(MessageRecipientReqDesc.class, new MessageRecipientReqDescXml());
		add(AttachArchiveContentReqDesc.class, new AttachArchiveContentReqDescXml());
		add(AttachEncryptedReqDesc.class, new AttachEncryptedReqDescXml());
		add(ExternalScriptReqDesc.class, new ExternalScriptReqDescXml());
	}
}
