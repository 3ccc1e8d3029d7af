/*
 * Reads and writes the "add-signature" element that holds an AddSignatureActionDesc. The template
 * id, the encoding source, the position type and the position value are all stored as attributes.
 * createElement always writes all four attributes. parse supplies defaults for any attribute that
 * is missing.
 */
package msh.app.lib.settings.signaturerules;

import msh.app.lib.EncodingConvertType;
import msh.app.lib.TemplatePosition;
import msh.app.lib.TemplatePositionType;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignatureActionDescXml implements IActionDescXml {
	private final static String NAME_NODE = "add-signature";
	private final static String TEMPLATE_ID_ATTR = "template-id";
	private final static String ENCODING_FROM = "encoding-from";
	private final static String POSITION_TYPE_ATTR = "position";
	private final static String POSITION_VALUE_ATTR = "position-value";

	@Override
	public String getNodeName() {
		return NAME_NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		// Under the DOM standard, getAttribute returns an empty string for a missing attribute, so
		// templateId and encodingStr are never null here.
		String templateId = el.getAttribute(TEMPLATE_ID_ATTR);	
		String encodingStr = el.getAttribute(ENCODING_FROM);
		// ENCODING_FROM_MESSAGE is passed to fromString as the fallback value for empty or
		// unmatched text.
		EncodingConvertType encoding = EncodingConvertType.fromString(encodingStr, EncodingConvertType.ENCODING_FROM_MESSAGE);

		TemplatePositionType positionType=TemplatePositionType.REGEX;
		String positionValue="";
		// The position value is read only when the position type attribute is also present. A
		// value given without a type is ignored, and the position stays REGEX with an empty value.
		if(el.hasAttribute(POSITION_TYPE_ATTR)) {
			positionType = TemplatePositionType.fromString(el.getAttribute(POSITION_TYPE_ATTR), TemplatePositionType.REGEX);
			if(el.hasAttribute(POSITION_VALUE_ATTR)) {
				positionValue = el.getAttribute(POSITION_VALUE_ATTR);
			}
		}

		TemplatePosition position = new TemplatePosition(positionType, positionValue);
		AddSignatureActionDesc result = new AddSignatureActionDesc(templateId, encoding, position);
		return result;
	}

	@Override
	public Element createElement(Document doc, IActionDesc action) throws Exception {
		// Any other action type returns null, so the caller must handle a null element.
		if(action instanceof AddSignatureActionDesc) {
			AddSignatureActionDesc desc = (AddSignatureActionDesc)action;
			Element node = doc.createElement(NAME_NODE);
			node.setAttribute(TEMPLATE_ID_ATTR, desc.getTemplateId());
			node.setAttribute(ENCODING_FROM, desc.getEncodingType().toString());
			TemplatePosition position = desc.getPosition();
			node.setAttribute(POSITION_TYPE_ATTR, position.getType().toString());
			node.setAttribute(POSITION_VALUE_ATTR, position.getValue());
			return node;				
		}		
		return null;
	}
}
