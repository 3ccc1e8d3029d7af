/*
 * Writes SignatureSettings as "signature-settings/positioning", with "html" and "text" children
 * that each hold one "item" element per pattern, in list order. createElement returns a detached
 * element that the caller must attach. parse reads the items back by XPath from the whole
 * document. It finds them only when "signature-settings" sits directly under a root named
 * "msh-postfix-milter".
 */
package msh.app.lib.settings.signaturerules;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import msh.app.lib.iface.ISignatureSettings;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SignatureSettingsXmlNode extends AbstractNode	{
	private final static String NODE_NAME = "signature-settings";
	private final static String POSITIONING_NAME = "positioning";
	private final static String HTML_NAME = "html";
	private final static String TEXT_NAME = "text";
	
	public SignatureSettingsXmlNode(Element node) {
		super(node);
	}

	public static Element createElement(Document doc, ISignatureSettings signatureSettings) {
		Element sigSettings = doc.createElement(NODE_NAME);
		Element sigPlacement = doc.createElement(POSITIONING_NAME);
		sigSettings.appendChild(sigPlacement);

		{
			Element html = doc.createElement(HTML_NAME);
			sigPlacement.appendChild(html);
			
			List<String> htmlItems = signatureSettings.getHtmlItems();
			for(String item : htmlItems) {
				Element htmlItemElement = doc.createElement("item");
				// setTextContent stores the pattern as a text node, and the serializer escapes
				// characters such as < and &. This keeps HTML patterns as text rather than turning
				// them into child elements.
				htmlItemElement.setTextContent(item);				
				html.appendChild(htmlItemElement);
			}
			
			Element plainElement = doc.createElement(TEXT_NAME);
			sigPlacement.appendChild(plainElement);
			List<String> plainItems = signatureSettings.getPlainItems();
			for(String item : plainItems) {
				Element plainItemElement = doc.createElement("item");
				plainItemElement.setTextContent(item);				
				plainElement.appendChild(plainItemElement);
			}	
		}
		
		return sigSettings;		
	}
	
	public static boolean is(Element elem) {
		// This match ignores case, but the XPath paths in parse are case-sensitive.
		return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
	}
	
	public static ISignatureSettings parse(Document doc) throws XPathExpressionException {
		// The constructor's defaults are always overwritten below, even by empty lists. A document
		// with no "signature-settings" element therefore yields two empty lists, not the defaults.
		SignatureSettings settings = new SignatureSettings();
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		String expression = "/msh-postfix-milter/signature-settings/positioning/html/item"; 
		
		// An XPath node-set is returned in document order, so the item order written by
		// createElement is kept when it is read back.
		NodeList list = (NodeList)xpath.compile(expression).evaluate(doc, XPathConstants.NODESET);
		ArrayList<String> htmlItems = new ArrayList<String>();
		for (int index = 0; index < list.getLength(); index++) {
		    // An empty item element, as written for an empty marker, reads as "".
		    String value = list.item(index).getTextContent();
		    htmlItems.add(value);
		}
		settings.setHtmlItems(htmlItems);

		expression = "/msh-postfix-milter/signature-settings/positioning/text/item"; 
	
		list = (NodeList)xpath.compile(expression).evaluate(doc, XPathConstants.NODESET);
		ArrayList<String> plainItems = new ArrayList<String>();
		for (int index = 0; index < list.getLength(); index++) {
		    // getTextContent joins all descendant text, so an item holding escaped markup reads
		    // back as the original pattern string.
		    String value = list.item(index).getTextContent();
		    plainItems.add(value);
		}
		settings.setPlainItems(plainItems);
		
		return settings;
	}

}
