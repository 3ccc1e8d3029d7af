/*
 * Builds the requirement processor for signature rules by registering eight requirement descriptor
 * classes, each paired with its own XML handler class. SignatureRulesXmlNode keeps a single shared
 * instance of this processor. It uses that one instance to write and read both the conditions and
 * the exceptions of every rule.
 */
package msh.app.lib.settings.signaturerules;

import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.xml.ReqDescXmlProcessorBase;
import msh.app.lib.xml.req.AllMessagesReqDescXml;
import msh.app.lib.xml.req.ExternalScriptReqDescXml;
import msh.app.lib.xml.req.MessageDirectionReqDescXml;
import msh.app.lib.xml.req.MessageHeaderReqDescXml;
import msh.app.lib.xml.req.MessageKeywordSearchingReqDescXml;
import msh.app.lib.xml.req.MessageRecipientReqDescXml;
import msh.app.lib.xml.req.MessageSenderReqDescXml;
import msh.app.lib.xml.req.MessageTypeReqDescXml;

public class SignatureReqDescXmlProcessor extends ReqDescXmlProcessorBase {

	/**
	 * Each add call pairs a descriptor class with the handler object for that class. To support
	 * another requirement type in signature rules, register its pair here.
	 */
	public SignatureReqDescXmlProcessor() {
		add(MessageHeaderReqDesc.class, new MessageHeaderReqDescXml());  
		add(MessageKeywordSearchingReqDesc.class, new MessageKeywordSearchingReqDescXml());
		add(AllMessagesReqDesc.class, new AllMessagesReqDescXml()); 
		add(MessageDirectionReqDesc.class, new MessageDirectionReqDescXml());
		add(MessageTypeReqDesc.class, new MessageTypeReqDescXml());
		add(MessageSenderReqDesc.class, new MessageSenderReqDescXml());
		add(MessageRecipientReqDesc.class, new MessageRecipientReqDescXml());
		add(ExternalScriptReqDesc.class, new ExternalScriptReqDescXml());
	}
}
