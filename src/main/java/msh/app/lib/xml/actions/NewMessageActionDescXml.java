/*
 * Converts a new-message action description to and from a DOM element. The sender, recipient,
 * subject, template and format fields map to attributes, and the attachments and headers map to
 * nested child lists. parse walks the element's children once, filling a FileCollection and a
 * MimeHeaderCollection that are set on the description at the end. createElement builds the same
 * layout in reverse, using the same element and attribute names that parse looks for.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.FileCollection;
import msh.app.lib.FilePath;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.StoredAttachmentRef;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.iface.IFilePath;
import msh.app.lib.iface.IStoredAttachmentRef;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.xml.iface.IActionDescXml;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewMessageActionDescXml implements IActionDescXml {
	private static final String HEADER_VALUE_ATTR = "value";
	private static final String HEADER_NAME_ATTR = "name";
	private static final String HEADER_NODE = "header";
	private static final String HEADERS_NODE = "headers";
	private static final String ATTACH_PATH_ATTR = "path";
	/**
	 * Used as the element name for a file-path attachment, not as an attribute name, in both parse
	 * and createElement.
	 */
	private static final String ATT_NAME_ATTR = "file";
	private static final String ATT_STORED_NODE = "stored-attachment";
	private static final String ATT_STORED_ID_ATTR = "id";
	private static final String ATTACHMENTS_NODE = "attachments";
	private static final String FORMAT_ATTR = "format";
	private static final String TEMPLATE_ATTR = "template";
	private static final String SUBJECT_ATTR = "subject";
	private static final String FROM_ATTR = "from";
	private static final String TO_ATTR = "to";
	private static final String CC_ATTR = "cc";
	private static final String BCC_ATTR = "bcc";
	private static final String NODE = "new-message";

	@Override
	public String getNodeName() {
		return NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		var desc = new NewMessageActionDesc();
		// Each scalar field is copied straight from its attribute; under DOM rules a missing
		// attribute reads as an empty string, not null.
		desc.setFrom(el.getAttribute(FROM_ATTR));
		desc.setTo(el.getAttribute(TO_ATTR));
		desc.setCc(el.getAttribute(CC_ATTR));
		desc.setBcc(el.getAttribute(BCC_ATTR));
		var subject = el.getAttribute(SUBJECT_ATTR);
		desc.setSubject(subject);
		var template = el.getAttribute(TEMPLATE_ATTR);
		desc.setTemplateId(template);
		var format = ContentFormatType.fromString(el.getAttribute(FORMAT_ATTR));
		desc.setBodyFormat(format);
		// Both collections are created up front and always set on the description, so they stay
		// empty when no matching child exists.
		var attachments = new FileCollection();
		var headers = new MimeHeaderCollection();
		var children = el.getChildNodes();
		// Only direct children are inspected, and text nodes and elements with other names are
		// skipped. Several attachments or headers blocks all add into the same collections, in
		// document order.
		for (var index = 0; index < children.getLength(); index++) {
			var child = children.item(index);
			if (child instanceof Element) {
				var nodeName = child.getNodeName();
				if (StringHelper.equalsIgnoreCase(nodeName, ATTACHMENTS_NODE)) {
					var attachmentsNode = child.getChildNodes();
					// A file with path a.txt followed by a stored-attachment with id 7 yields a
					// FilePath then a StoredAttachmentRef, in that order.
					for (var i = 0; i < attachmentsNode.getLength(); i++) {
						var attachNode = attachmentsNode.item(i);
						if (attachNode instanceof Element attachElement) {
							if (StringHelper.equalsIgnoreCase(attachElement.getNodeName(), ATT_NAME_ATTR)) {
								var path = attachElement.getAttribute(ATTACH_PATH_ATTR);
								var filePath = new FilePath(path);
								attachments.add(filePath);
							}
							else if (StringHelper.equalsIgnoreCase(attachElement.getNodeName(), ATT_STORED_NODE)) {
								attachments.add(new StoredAttachmentRef(attachElement.getAttribute(ATT_STORED_ID_ATTR)));
							}
						}
					}
				}
				else if (StringHelper.equalsIgnoreCase(nodeName, HEADERS_NODE)) {
					var headersNode = child.getChildNodes();
					for (var i = 0; i < headersNode.getLength(); i++) {
						var headerNode = headersNode.item(i);
						// Only header children are read, and each one becomes one MimeHeader added
						// in order.
						if (headerNode instanceof Element headerElement && 
							StringHelper.equalsIgnoreCase(headerElement.getNodeName(), HEADER_NODE)) {
							var name = headerElement.getAttribute(HEADER_NAME_ATTR);
							var value = headerElement.getAttribute(HEADER_VALUE_ATTR);
							var header = new MimeHeader(name, value);
							headers.add(header);
						}
					}
				}
			}
		}
		desc.setAttachments(attachments);
		desc.setHeaders(headers);
		return desc;
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) throws Exception {
		// Any other description type yields null and nothing is created.
		if (!(at instanceof NewMessageActionDesc desc))
			return null;
		var el = doc.createElement(NODE);
		el.setAttribute(FROM_ATTR, desc.getFrom());
		el.setAttribute(TO_ATTR, desc.getTo());
		el.setAttribute(CC_ATTR, desc.getCc());
		el.setAttribute(BCC_ATTR, desc.getBcc());
		el.setAttribute(SUBJECT_ATTR, desc.getSubject());
		el.setAttribute(TEMPLATE_ATTR, desc.getTemplateId());
		// getBodyFormat must not be null here, because its toString is called directly.
		el.setAttribute(FORMAT_ATTR, desc.getBodyFormat().toString());
		// The attachments and headers wrappers are appended even when empty, so the output always
		// contains both child elements.
		var elAttachments = doc.createElement(ATTACHMENTS_NODE);
		for (var file: desc.getAttachments()) {
			// The stored-reference test runs first, so an object implementing both interfaces is
			// written as stored-attachment; an object implementing neither is left out.
			if (file instanceof IStoredAttachmentRef storedRef) {
				var elAttach = doc.createElement(ATT_STORED_NODE);
				elAttach.setAttribute(ATT_STORED_ID_ATTR, storedRef.getAttachmentId());
				elAttachments.appendChild(elAttach);
			}
			else if (file instanceof IFilePath fp) {
				var elAttach = doc.createElement(ATT_NAME_ATTR);
				elAttach.setAttribute(ATTACH_PATH_ATTR, fp.getPath());
				elAttachments.appendChild(elAttach);
			}
		}
		el.appendChild(elAttachments);
		var elHeaders = doc.createElement(HEADERS_NODE);
		for (var header : desc.getHeaders()) {
			var elHeader = doc.createElement(HEADER_NODE);
			elHeader.setAttribute(HEADER_NAME_ATTR, header.getName());
			elHeader.setAttribute(HEADER_VALUE_ATTR, header.getValue());
			elHeaders.appendChild(elHeader);
		}
		el.appendChild(elHeaders);
		return el;
	}

}
