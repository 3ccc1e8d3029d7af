/*
 * Describes a keyword search: a phrase, how to match it (exact by default) and where in the
 * message to look (the body by default). Ordering uses only the phrase. The display text shows the
 * HTML-escaped phrase, the search location and the match mode.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.SearchKeywordsInType;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

public class MessageKeywordSearchingReqDesc extends AbstractDescDisplayable implements IReqDesc {
	private static final long serialVersionUID = 7943975980458217725L;

	public MessageKeywordSearchingReqDesc() {

	}

	/**
	 * Reads the location through getSearchIn, the public name of the searchKeywordsIn field.
	 */
	public MessageKeywordSearchingReqDesc(MessageKeywordSearchingReqDesc oth) {
		this.searchPatternType = oth.getSearchPatternType();
		this.pattern = oth.getPattern();
		this.searchKeywordsIn = oth.getSearchIn();
	}

	public MessageKeywordSearchingReqDesc(SearchPatternType type, String pattern, SearchKeywordsInType in) {
		super();
		this.searchPatternType = type;
		this.pattern = pattern;
		this.searchKeywordsIn = in;
	}

	/**
	 * These field initializers run before any constructor body, so the defaults here apply only
	 * when the no-arg constructor is used.
	 */
	private SearchPatternType searchPatternType = SearchPatternType.EXACT;

	private String pattern;

	private SearchKeywordsInType searchKeywordsIn = SearchKeywordsInType.BODY;

	@Override
	public MessageKeywordSearchingReqDesc clone() throws CloneNotSupportedException {
		return new MessageKeywordSearchingReqDesc(this);
	}

	@Override
	public int compareTo(IReqDesc o) {
		if (!(o instanceof MessageKeywordSearchingReqDesc))
			return 0;
		var oth = (MessageKeywordSearchingReqDesc) o;
		// Uses String.compareTo, which is case-sensitive, so "Abc" sorts before "abc". Non-keyword
		// descriptors compare as 0.
		return pattern.compareTo(oth.getPattern());
	}

	@Override
	public String getDisplayName() {
		return "Message Subject or Body contains";
	}

	@Override
	public String getDisplayValue(IContext data) {
		// Escaped because the output is markup containing "<br>".
		var escapedPattern = StringEscapeUtils.escapeHtml4(pattern);
		return String.format("Search phrase [%s] in [%s]<br>Match using [%s]",
				escapedPattern, searchKeywordsIn.toString(),
				searchPatternType.toStringDisplayable());
	}

	public SearchPatternType getSearchPatternType() {
		return searchPatternType;
	}

	public void setSearchPatternType(SearchPatternType type) {
		this.searchPatternType = type;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * The accessor pair is named searchIn, but it reads and writes searchKeywordsIn.
	 */
	public SearchKeywordsInType getSearchIn() {
		return searchKeywordsIn;
	}

	public void setSearchIn(SearchKeywordsInType in) {
		this.searchKeywordsIn = in;
	}

}
