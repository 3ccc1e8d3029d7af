/*
 * Maps an add-disclaimer action description to and from an "add-disclaimer" element that holds its
 * template id, encoding source and position as attributes. createElement writes all three
 * attributes, so a written element parses back to the same values. parse falls back to
 * ENCODING_FROM_MESSAGE for the encoding through fromString, and to BOTTOM for the position.
 */
package msh.app.lib.settings.disclaimerrules;

import msh.app.lib.DisclaimerPositionType;
import msh.app.lib.EncodingConvertType;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DisclaimerActionDescXml implements IActionDescXml {

	private static final String NAME_NODE = "add-disclaimer";
	private static final String TEMPLATE_ID_ATTR = "template-id";
	private static final String ENCODING_FROM = "encoding-from";
	private static final String POSITION_ATTR = "position";

	public DisclaimerActionDescXml() {
	}

	@Override
	public String getNodeName() {
		return NAME_NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		// A DOM getAttribute call returns an empty string for a missing attribute, so an element
		// without template-id yields an empty template id, not null.
		String templateId = el.getAttribute(TEMPLATE_ID_ATTR);
		String encodingStr = el.getAttribute(ENCODING_FROM);
		EncodingConvertType encoding = EncodingConvertType.fromString(encodingStr, EncodingConvertType.ENCODING_FROM_MESSAGE);
		DisclaimerPositionType positionType = DisclaimerPositionType.BOTTOM;
		// BOTTOM is used only when the attribute is absent; a present but empty value is still
		// passed to fromString.
		if (el.hasAttribute(POSITION_ATTR)) {
			positionType = DisclaimerPositionType.fromString(el.getAttribute(POSITION_ATTR));
		}
		return new AddDisclaimerActionDesc(templateId, encoding, positionType);
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) throws Exception {
		// Any other action description type yields null instead of an exception.
		if (!(at instanceof AddDisclaimerActionDesc)) {
			return null;
		}
		AddDisclaimerActionDesc desc = (AddDisclaimerActionDesc) at;
		Element node = doc.createElement(NAME_NODE);
		node.setAttribute(TEMPLATE_ID_ATTR, desc.getTemplateId());
		node.setAttribute(ENCODING_FROM, desc.getEncodingType().toString());
		node.setAttribute(POSITION_ATTR, desc.getPositionType().toString());
		return node;
	}
}
