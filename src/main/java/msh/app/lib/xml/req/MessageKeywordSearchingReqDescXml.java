/*
 * Converts a keyword-search requirement to and from a "msg-keyword-search" element. The element
 * holds the keyword text, the pattern type, and where to search. parse accepts two ways of stating
 * the search area: a "subject" flag or a "search-in" value. createElement writes only "search-in".
 */
package msh.app.lib.xml.req;

import msh.app.lib.SearchKeywordsInType;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.SearchPatternType;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageKeywordSearchingReqDescXml implements IReqDescXml
{
	/**
	 * Instance fields used as fixed attribute names by both parse and createElement.
	 */
	private String PATTERN_ATTR = "pattern";
	private String KEYWORD_ATTR = "keyword";
	private String SUBJECT_ATTR = "subject";
	private String KEYWORD_SEARCHIN_ATTR = "search-in";
	
	@Override
	public String getNodeName()
	{
		return "msg-keyword-search";
	}
	
	@Override
	public IReqDesc parse(Element el)
	{
		SearchPatternType pat = SearchPatternType.fromString(el.getAttribute(PATTERN_ATTR));
		String pattern = el.getAttribute(KEYWORD_ATTR);
		// This starting value is replaced on both branches below, so it never reaches the
		// constructor.
		SearchKeywordsInType searchIn = SearchKeywordsInType.BODY;
		// A subject attribute equal to "true" in any case, such as "TRUE", selects
		// subject-and-body search and ignores search-in. Otherwise the search-in attribute
		// decides.
		if (el.hasAttribute(SUBJECT_ATTR) && StringHelper.equalsIgnoreCase(el.getAttribute(SUBJECT_ATTR), "true"))
			searchIn = SearchKeywordsInType.SUBJECT_BODY;
		else
		{
			String searchInStr = el.getAttribute(KEYWORD_SEARCHIN_ATTR);
			searchIn = SearchKeywordsInType.fromString(searchInStr);
		}
		
		return new MessageKeywordSearchingReqDesc(pat, pattern, searchIn);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof MessageKeywordSearchingReqDesc desc))
			return null;
		
		Element el = doc.createElement(getNodeName());
		// The keyword text goes under "keyword", the pattern type under "pattern", and the search
		// area always under "search-in", never "subject".
		el.setAttribute(KEYWORD_ATTR, desc.getPattern());
		el.setAttribute(PATTERN_ATTR, desc.getSearchPatternType().toString());
		el.setAttribute(KEYWORD_SEARCHIN_ATTR, desc.getSearchIn().toString());
		
		return el;
	}
}
