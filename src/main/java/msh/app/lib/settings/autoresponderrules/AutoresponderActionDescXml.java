/*
 * Converts an autoreply message action description to and from an "auto-reply" DOM element with
 * subject, from, attachments, headers and loop-protection children. createElement keeps the target
 * document in a field and hands only AutoreplyMessageActionDesc values to createAutoReplyNode,
 * which builds every element from that field. parse reads the root attributes into a new
 * description, then walks the direct element children and matches them by name, ignoring case, to
 * fill the matching settings. Child elements that are missing leave the description's constructor
 * defaults in place, and unknown ones are skipped.
 */
package msh.app.lib.settings.autoresponderrules;

import java.util.Optional;

import msh.app.lib.AutoreplySendSeveralType;
import msh.app.lib.AutoreplySenderIsFromType;
import msh.app.lib.FileCollection;
import msh.app.lib.FilePath;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.StoredAttachmentRef;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.iface.IFile;
import msh.app.lib.iface.IFilePath;
import msh.app.lib.iface.IStoredAttachmentRef;
import msh.app.lib.templates.AutoreplySubjectUseType;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.OriginalMessageAttachType;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.app.lib.xml.nodes.LoopProtectionXmlNode;
import msh.lib.base.helpers.StringHelper;

import org.apache.commons.lang3.Strings;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance keeps the document of its latest createElement call in a field, so one instance
 * writes into one document at a time.
 */
public class AutoresponderActionDescXml implements IActionDescXml {

	/**
	 * Root element name; getNodeName returns it and createAutoReplyNode uses it for the element it
	 * returns.
	 */
	static final String NAME_NODE = "auto-reply";

	// main node
	static final String TEMPLATE_ID_ATTR = "template-id";

	/**
	 * Shared by every header element: one pair of name and value attributes per header.
	 */
	static final String NAME_ATTR = "name";
	static final String VALUE_ATTR = "value";

	// headers
	static final String HEADERS_NODE = "headers";
	static final String HEADER_NODE = "header";

	// sender
	static final String FROM_NODE = "from";
	/**
	 * Attributes of the from element; the two enum values are written with name() and read back
	 * with fromString.
	 */
	static final String SENDER_IS_FROM_TYPE_ATTR = "from-recipient";
	static final String SENDER_FROM_EMAIL_ADDRESS_ATTR = "from-email";
	static final String SENDER_SINGLE_EMAIL_ADDRESS_ATTR = "single-email";
	static final String SENDER_SEND_SEVERAL_TYPE_ATTR = "send-several";

	// subject
	static final String SUBJECT_NODE = "subject";
	static final String SUBJECT_USE_TYPE_ATTR = "use-type";
	static final String SUBJECT_PREPEND_ATTR = "prepend-with";
	static final String SUBJECT_THIS_ATTR = "use-this";

	// template
	static final String TEMPLATE_FORMAT_ATTR = "format";

	// attachments
	static final String ATTACH_ORIGINAL_MESSAGE_ATTR = "original-message";
	/**
	 * Holds "true" or "false"; parse treats any other value, including an absent attribute, as
	 * true.
	 */
	static final String REPLY_SEPARATOR_ATTR = "reply-separator";

	// attachments
	static final String ATTACHMENTS_NODE = "attachments";

	// different attachment types
	static final String ATTACH_FILE_NODE = "file";
	/**
	 * "path" belongs to file elements and "id" to stored-attachment elements, matching the two
	 * attachment kinds that are written.
	 */
	static final String ATTACH_PATH_ATTR = "path";
	static final String ATTACH_STORED_NODE = "stored-attachment";
	static final String ATTACH_STORED_ID_ATTR = "id";

	/**
	 * Set by createElement and read by createAutoReplyNode, so createAutoReplyNode depends on
	 * createElement having stored the document first.
	 */
	private Document document = null;

	@Override
	public String getNodeName() {
		return NAME_NODE;
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) throws Exception {
		// Must be stored before the mapping below, because createAutoReplyNode creates all its
		// elements through this field.
		this.document = doc;
		// A null argument or any other action type yields null instead of an exception.
		return Optional.ofNullable(at)
				.filter(AutoreplyMessageActionDesc.class::isInstance)
				.map(AutoreplyMessageActionDesc.class::cast)
				.map(this::createAutoReplyNode).orElse(null);
	}

	private Element createAutoReplyNode(AutoreplyMessageActionDesc actionDesc) {
		// sender's info
		Element fromNode = document.createElement(FROM_NODE);
		// name() is called on every enum getter here, so these getters must return non-null
		// values.
		fromNode.setAttribute(SENDER_IS_FROM_TYPE_ATTR, actionDesc.getAutoreplySenderIsFrom().name());
		fromNode.setAttribute(SENDER_FROM_EMAIL_ADDRESS_ATTR, actionDesc.getAutoreplySenderFromEmailAddress());
		fromNode.setAttribute(SENDER_SINGLE_EMAIL_ADDRESS_ATTR, actionDesc.getAutoreplySendOneEmailAddress());
		fromNode.setAttribute(SENDER_SEND_SEVERAL_TYPE_ATTR, actionDesc.getAutoreplySendSeveral().name());

		// headers
		Element headersNode = document.createElement(HEADERS_NODE);
		// Each header becomes one header element; an empty header collection still produces an
		// empty headers element.
		for (MimeHeader header : actionDesc.getHeaders()) {
			Element headerNode = document.createElement(HEADER_NODE);
			headerNode.setAttribute(NAME_ATTR, header.getName());
			headerNode.setAttribute(VALUE_ATTR, header.getValue());
			headersNode.appendChild(headerNode);
		}

		// attached static files
		Element attachmentsNode = document.createElement(ATTACHMENTS_NODE);
		for (IFile file : actionDesc.getAttachments()) {
			// Stored references are checked first, so an object that is both kinds is written as
			// stored-attachment; a file that is neither kind is left out of the XML.
			if (file instanceof IStoredAttachmentRef) {
				IStoredAttachmentRef storedRef = (IStoredAttachmentRef) file;
				Element node = document.createElement(ATTACH_STORED_NODE);
				node.setAttribute(ATTACH_STORED_ID_ATTR, storedRef
					.getAttachmentId());
				attachmentsNode.appendChild(node);
			} else if (file instanceof IFilePath) {
				IFilePath filePath = (IFilePath) file;
				Element node = document.createElement(ATTACH_FILE_NODE);
				node.setAttribute(ATTACH_PATH_ATTR, filePath.getPath());
				attachmentsNode.appendChild(node);
			}
		}

		// subject
		Element subjectNode = document.createElement(SUBJECT_NODE);
		subjectNode.setAttribute(SUBJECT_USE_TYPE_ATTR, actionDesc.getSubjectUseType().name());
		subjectNode.setAttribute(SUBJECT_PREPEND_ATTR, actionDesc.getSubjectPrepend());
		subjectNode.setAttribute(SUBJECT_THIS_ATTR, actionDesc.getSubjectThis());

		// template
		Element autoReplyNode = document.createElement(getNodeName());
		autoReplyNode.setAttribute(TEMPLATE_ID_ATTR, actionDesc.getTemplateId());
		autoReplyNode.setAttribute(TEMPLATE_FORMAT_ATTR, actionDesc.getFormat().name());
		autoReplyNode.setAttribute(ATTACH_ORIGINAL_MESSAGE_ATTR, actionDesc.getOriginalMessageAttach().name());
		// String.valueOf writes "true" or "false", which parse reads back through its check for
		// "false".
		autoReplyNode.setAttribute(REPLY_SEPARATOR_ATTR, String.valueOf(actionDesc.isInsertReplySeparator()));

		// Children are appended in this order, but parse matches them by name, so the order is not
		// required when reading.
		autoReplyNode.appendChild(subjectNode);
		autoReplyNode.appendChild(fromNode);
		autoReplyNode.appendChild(attachmentsNode);
		autoReplyNode.appendChild(headersNode);
		
		// Loop protection is written as its own child element, which parse finds through
		// LoopProtectionXmlNode.is.
		autoReplyNode.appendChild(LoopProtectionXmlNode.createElement(document, actionDesc.getProtection()));
		

		return autoReplyNode;
	}

	@Override
	public IActionDesc parse(Element el) {
		// Settings whose elements or attributes are absent keep this object's constructor
		// defaults.
		AutoreplyMessageActionDesc actionDesc = new AutoreplyMessageActionDesc();

		// template attributes
		String templateId = el.getAttribute(TEMPLATE_ID_ATTR);
		String templateFormat = el.getAttribute(TEMPLATE_FORMAT_ATTR);
		String attachOriginalMessage = el.getAttribute(ATTACH_ORIGINAL_MESSAGE_ATTR);

		actionDesc.setTemplateId(templateId);
		actionDesc.setFormat(ContentFormatType.fromString(templateFormat));
		actionDesc.setOriginalMessageAttach(OriginalMessageAttachType.fromString(attachOriginalMessage));
		// Only the text "false", in any case, turns the separator off: "FALSE" gives false, while
		// "" or "no" give true.
		actionDesc.setInsertReplySeparator(!("false".equalsIgnoreCase(el.getAttribute(REPLY_SEPARATOR_ATTR))));

		Node child;

		NodeList nodeList = el.getChildNodes();
		// Only direct children are read; text and comment nodes are skipped by the instanceof
		// check.
		for (int index = 0; index < nodeList.getLength(); index++) {
			child = nodeList.item(index);
			if (!(child instanceof Element))
				continue;

			Element childElement = (Element) child;
			String nodeName = child.getNodeName();

			// sender info
			if (StringHelper.equalsIgnoreCase(nodeName, FROM_NODE)) {
				String senderIsFromType = childElement.getAttribute(SENDER_IS_FROM_TYPE_ATTR);
				String senderSendSeveralType = childElement.getAttribute(SENDER_SEND_SEVERAL_TYPE_ATTR);

				String senderFromEmailAddress = childElement.getAttribute(SENDER_FROM_EMAIL_ADDRESS_ATTR);
				String senderSingleEmailAddress = childElement.getAttribute(SENDER_SINGLE_EMAIL_ADDRESS_ATTR);

				actionDesc.setAutoreplySenderIsFrom(AutoreplySenderIsFromType.fromString(senderIsFromType));
				actionDesc.setAutoreplySenderFromEmailAddress(senderFromEmailAddress);
				actionDesc.setAutoreplySendOneEmailAddress(senderSingleEmailAddress);
				actionDesc.setAutoreplySendSeveral(AutoreplySendSeveralType.fromString(senderSendSeveralType));
			} else
			// headers info
			if (StringHelper.equalsIgnoreCase(nodeName, HEADERS_NODE)) {
				NodeList headersList = child.getChildNodes();
				// A fresh collection is built for each headers element, so a second headers
				// element replaces the first one completely.
				MimeHeaderCollection headers = new MimeHeaderCollection();
				for (int hidx = 0; hidx < headersList.getLength(); hidx++) {
					Node headerChild = headersList.item(hidx);
					if (!(headerChild instanceof Element))
						continue;

					Element headerElement = (Element) headerChild;
					String headerNodeName = headerChild.getNodeName();

					// Only children named header, in any case, are read; other children of headers
					// are ignored.
					if (Strings.CI.equals(headerNodeName, HEADER_NODE)) {
						String headerName = headerElement.getAttribute(NAME_ATTR);
						String headerValue = headerElement.getAttribute(VALUE_ATTR);
						headers.setHeaderValue(headerName, headerValue);
					}
				}

				actionDesc.setHeaders(headers);
			} else
			// attached files
			if (StringHelper.equalsIgnoreCase(nodeName, ATTACHMENTS_NODE)) {
				// Children named file become FilePath entries and stored-attachment children
				// become StoredAttachmentRef entries; all other children are dropped.
				FileCollection attachments = new FileCollection();
				NodeList attachmentsList = child.getChildNodes();

				for (int aidx = 0; aidx < attachmentsList.getLength(); aidx++) {
					Node attachmentChild = attachmentsList.item(aidx);
					if (!(attachmentChild instanceof Element))
						continue;

					Element attachmentElement = (Element) attachmentChild;
					if (StringHelper.equalsIgnoreCase(attachmentElement.getNodeName(), ATTACH_FILE_NODE)) {
						attachments.add(new FilePath(attachmentElement.getAttribute(ATTACH_PATH_ATTR)));
					} else if (StringHelper.equalsIgnoreCase(attachmentElement.getNodeName(), ATTACH_STORED_NODE)) {
						attachments.add(new StoredAttachmentRef(attachmentElement.getAttribute(ATTACH_STORED_ID_ATTR)));
					}
				}

				actionDesc.setAttachments(attachments);
			} else
			// subject
			if (StringHelper.equalsIgnoreCase(nodeName, SUBJECT_NODE)) {
				String subjectUseType = childElement.getAttribute(SUBJECT_USE_TYPE_ATTR);
				String subjectPrepend = childElement.getAttribute(SUBJECT_PREPEND_ATTR);
				String subjectThis = childElement.getAttribute(SUBJECT_THIS_ATTR);

				actionDesc.setSubjectUseType(AutoreplySubjectUseType.fromString(subjectUseType));
				actionDesc.setSubjectPrepend(subjectPrepend);
				actionDesc.setSubjectThis(subjectThis);
			} else
			// protection
			if (LoopProtectionXmlNode.is(childElement)) {
				actionDesc.setProtection(LoopProtectionXmlNode.parse(childElement));
			}
		}

		return actionDesc;
	}

}
