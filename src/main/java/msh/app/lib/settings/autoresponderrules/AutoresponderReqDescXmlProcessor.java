/*
 * Prepares the requirement processor used for autoresponder rule conditions and exceptions by
 * pairing seven requirement description classes with their XML converters.
 */
package msh.app.lib.settings.autoresponderrules;

import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.xml.ReqDescXmlProcessorBase;
import msh.app.lib.xml.req.AllMessagesReqDescXml;
import msh.app.lib.xml.req.ExternalScriptReqDescXml;
import msh.app.lib.xml.req.MessageDirectionReqDescXml;
import msh.app.lib.xml.req.MessageHeaderReqDescXml;
import msh.app.lib.xml.req.MessageRecipientReqDescXml;
import msh.app.lib.xml.req.MessageSenderReqDescXml;
import msh.app.lib.xml.req.MessageTypeReqDescXml;

public class AutoresponderReqDescXmlProcessor extends ReqDescXmlProcessorBase {

	public AutoresponderReqDescXmlProcessor() {
		// The base constructor runs before these registrations, so anything it sets up is already
		// in place.
		super();

		// Each add pairs a description class with the converter that writes and reads it; a
		// requirement type missing from this list has no converter here unless the base registers
		// one.
		add(MessageHeaderReqDesc.class, new MessageHeaderReqDescXml());
		add(MessageDirectionReqDesc.class, new MessageDirectionReqDescXml());
		add(MessageTypeReqDesc.class, new MessageTypeReqDescXml());
		add(AllMessagesReqDesc.class, new AllMessagesReqDescXml());
		add(MessageSenderReqDesc.class, new MessageSenderReqDescXml());
		add(MessageRecipientReqDesc.class, new MessageRecipientReqDescXml());
		add(ExternalScriptReqDesc.class, new ExternalScriptReqDescXml());
	}

}
