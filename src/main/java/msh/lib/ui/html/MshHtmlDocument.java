/*
 * HTML document whose default root is built by hand: an html element holding a body, which holds
 * one content run covering offsets 0 to 1.
 */
package msh.lib.ui.html;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class MshHtmlDocument extends HTMLDocument {

	public MshHtmlDocument(StyleSheet styleSheet) {
		super(styleSheet);
	}
	
	@Override
	protected AbstractDocument.AbstractElement createDefaultRoot() {
		// The elements are built under the document write lock, which is released before the root
		// is returned.
		writeLock();
		MutableAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.HTML);
		BlockElement html = new BlockElement(null, attr.copyAttributes());
		// The builder attribute set is emptied and reused, so html and body take copies before
		// each reset.
		attr.removeAttributes(attr);
		attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.BODY);
		BlockElement body = new BlockElement(html, attr.copyAttributes());
		attr.removeAttributes(attr);
		attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
		RunElement runElement = new RunElement(body, attr, 0, 1);
		body.replace(0, 0, new Element[]{runElement});
		html.replace(0, 0, new Element[]{body});
		writeUnlock();
		
		return html;
	}

}
