/*
 * Holds two ordered lists of pattern strings, one for HTML and one for plain text.
 * SignatureSettingsXmlNode writes these lists and reads them back under "positioning". A new
 * instance starts from the built-in defaults. The copy constructor and clone copy both lists into
 * new ArrayLists. The setters store the list they are given as is, and the getters return the live
 * list.
 */
package msh.app.lib.settings.signaturerules;

import java.util.ArrayList;
import java.util.List;

import msh.app.lib.iface.ISignatureSettings;

public class SignatureSettings implements ISignatureSettings {
	private static final long serialVersionUID = -2868459162983316300L;
	/**
	 * Field initialisers run before every constructor body, so the copy constructor builds these
	 * defaults first and then replaces them.
	 */
	private List<String> plainItems = createPlainDefaults();
	private List<String> htmlItems = createHtmlDefaults();

	public SignatureSettings() {
		
	}

    public SignatureSettings(ISignatureSettings oth) {
    	// Copying into new ArrayLists means the clone and the original can be changed
    	// independently. The String elements themselves are shared, which is harmless because
    	// Strings are immutable.
    	plainItems = new ArrayList<String>(oth.getPlainItems());
    	htmlItems = new ArrayList<String>(oth.getHtmlItems());
    }

	/**
	 * Each call returns a fresh mutable list, so a caller may edit the result without affecting
	 * later calls.
	 */
	public static List<String> createHtmlDefaults() {
		List<String> result = new ArrayList<String>();
		result.add("<hr\\s+?id=\"zwchr\"\\s+?data-marker=\"__DIVIDER__\"\\s*?>\\s*?<div\\s+?data-marker=\"__HEADERS__\"\\s*?>");
		result.add("<div\\s+?class=\"gmail_quote\">");
		result.add("<hr\\s+?tabIndex=-1\\s*?>");
		result.add("<BLOCKQUOTE\\s+?dir=ltr\\s*?>");
		result.add("<div\\s+?style=['\"]border:none;\\s*?border-top:solid\\s+?#B5C4DF\\s+?1.0pt;.*?>");
		result.add("<div\\s+?style=['\"]border:none;\\s*?border-top:solid\\s+?#E1E1E1\\s+?1.0pt;.*?>");
		// The plain-text default list has this same pattern but without the trailing [^\\w]. Here
		// the match must also take one non-word character after the colon, while the plain version
		// ends at the colon.
		result.add("(On|Le|Op|Am|El|Em|Den|Il)\\s+?(.{2,18})\\s+?(.{0,5})(\\d{1,2})(:|\\.)(\\d{1,2})(.{0,4})\\s+?(\"|\")?(.{0,40})(\"|\")?((<|<){1,2})?(a href=\"mailto:(.{2,30})@(.{2,30}).(.{2,6})\">)?((.{2,30})@(.{2,30}).(.{2,6}))?(>|>)?(.{0,25})?:[^\\w]");
		result.add("<HR\\s+id=\"?zwchr\"?>");
		result.add("<div\\s+?class=[\"']moz-cite-prefix[\"']\\s*?>");
		result.add("<br>\\s*-{5}Ursprüngliche\\sNachricht-{5}\\s*<br>");
		result.add("<p[^>]*?>\\s*(<strong>|<b>)\\s*<span[^>]+?>\\s*From:\\s*</span>\\s*(</strong>|</b>)\\s*<span[^>]+?>.{2,45}?@.{2,45}?<br>\\s*(<strong>|<b>)\\s*Sent:");
		result.add("<div\\s+?class=[\"']moz-forward-container[\"']\\s*?>");
		result.add("<br>\\s*?---\\s+?Treść\\s+?przekazanej\\s+?wiadomości\\s+?---");
		return result;
	}

	public static List<String> createPlainDefaults() {
		List<String> result = new ArrayList<String>();
		// Matches "-----Original Message-----" as well as "----- Original   Message -----": \\s*?
		// allows no spaces around the words, and \\s+? requires at least one space between them.
		result.add("-----\\s*?Original\\s+?Message\\s*?-----");
		result.add("-----\\s*?Forwarded\\s+?Message\\s*?-----");
		result.add("-----\\s*?Reply\\s+?Message\\s*?-----");
		result.add("(On|Le|Op|Am|El|Em|Den|Il)\\s+?(.{2,18})\\s+?(.{0,5})(\\d{1,2})(:|\\.)(\\d{1,2})(.{0,4})\\s+?(\"|\")?(.{0,40})(\"|\")?((<|<){1,2})?(a href=\"mailto:(.{2,30})@(.{2,30}).(.{2,6})\">)?((.{2,30})@(.{2,30}).(.{2,6}))?(>|>)?(.{0,25})?:");
		result.add("----\\sOryginalna\\swiadomość\\s----");
		result.add("---\\s+?Treść\\s+?przekazanej\\s+?wiadomości\\s+?---");
		return result;
	}

	@Override
	public List<String> getHtmlItems() {
		return htmlItems;
	}

	@Override
	public void setHtmlItems(List<String> items) {
		// The reference is stored without copying, so later changes made through the caller's list
		// show up here.
		this.htmlItems = items;
	}

	@Override
	public List<String> getPlainItems() {
		return plainItems;
	}

	@Override
	public void setPlainItems(List<String> items) {
		this.plainItems = items;
	}
	
    @Override
    public SignatureSettings clone() {        	
        return new SignatureSettings(this);
    }    	
    
}
