/*
 * Maps a subject-rewrite action, made of a pattern and its replacement, to a subject-rewrite
 * element with pattern and replace attributes, and back.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.SubjectRewriteActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SubjectRewriteActionDescXml implements IActionDescXml {
	private static final String REWRITE_SUBJECT_NODE = "subject-rewrite";
	private static final String REWRITE_SUBJECT_PATTERN_ATTR = "pattern";
	private static final String REWRITE_SUBJECT_REPLACE_ATTR = "replace";

	@Override
	public String getNodeName() {
		return REWRITE_SUBJECT_NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		var pattern = el.getAttribute(REWRITE_SUBJECT_PATTERN_ATTR);
		var replace = el.getAttribute(REWRITE_SUBJECT_REPLACE_ATTR);
		// Both values are passed on as raw strings with no check of the pattern here, and a
		// missing attribute arrives as an empty string.
		return new SubjectRewriteActionDesc(pattern, replace);
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) throws Exception {
		if (at instanceof SubjectRewriteActionDesc desc) {
			var node = doc.createElement(REWRITE_SUBJECT_NODE);
			node.setAttribute(REWRITE_SUBJECT_PATTERN_ATTR, desc.getPattern());
			node.setAttribute(REWRITE_SUBJECT_REPLACE_ATTR, desc.getReplace());
			return node;
		}
		// Any other description type gives null instead of an element.
		return null;
	}
}
