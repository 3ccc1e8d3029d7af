/*
 * Maps a subject-modify action, made of text plus a ModifyMessageSubjectType, to a subject-modify
 * element with value and type attributes, and back.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.ModifyMessageSubjectType;
import msh.app.lib.action.desc.SubjectModifyActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SubjectModifyActionDescXml implements IActionDescXml {
	private static final String MODIFY_SUBJECT_NODE = "subject-modify";
	private static final String MODIFY_SUBJECT_TEXT_ATTR = "value";
	private static final String MODIFY_SUBJECT_TYPE_ATTR = "type";

	@Override
	public String getNodeName() {
		return MODIFY_SUBJECT_NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		var text = el.getAttribute(MODIFY_SUBJECT_TEXT_ATTR);
		var type = el.getAttribute(MODIFY_SUBJECT_TYPE_ATTR);
		// type goes through ModifyMessageSubjectType.fromString, the counterpart of the toString
		// used in createElement, so a written element parses back only if the two agree.
		return new SubjectModifyActionDesc(text, ModifyMessageSubjectType.fromString(type));
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) {
		if (at instanceof SubjectModifyActionDesc desc) {
			var node = doc.createElement(MODIFY_SUBJECT_NODE);
			node.setAttribute(MODIFY_SUBJECT_TEXT_ATTR, desc.getText());
			node.setAttribute(MODIFY_SUBJECT_TYPE_ATTR, desc.getModifyMessageSubjectType().toString());
			return node;
		}
		// Other description types give null.
		return null;
	}

}
