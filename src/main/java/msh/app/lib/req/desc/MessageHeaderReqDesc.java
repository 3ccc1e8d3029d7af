/*
 * Describes a condition on a message header: its name, an optional value, whether the header must
 * be present, absent, or have or lack that value, and how to match it. Copying goes through
 * IMessageHeaderReqDesc getters, so any implementation can be copied. Ordering compares names
 * ignoring case, then values. The display text picks one sentence per condition type.
 */
package msh.app.lib.req.desc;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.HeaderConditionType;
import msh.app.lib.req.desc.iface.IMessageHeaderReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

public class MessageHeaderReqDesc extends AbstractDescDisplayable implements IMessageHeaderReqDesc {
	private static final long serialVersionUID = 123869461487042440L;
	private String name;
	private String value;
	private HeaderConditionType type = HeaderConditionType.present;
	private SearchPatternType searchPattern = SearchPatternType.EXACT;

	public MessageHeaderReqDesc() {

	}

	/**
	 * Accepts any IMessageHeaderReqDesc, not only this class, and copies all four fields through
	 * the interface.
	 */
	public MessageHeaderReqDesc(IMessageHeaderReqDesc oth) {
		this.name = oth.getName();
		this.value = oth.getValue();
		this.type = oth.getType();
		this.searchPattern = oth.getSearchPattern();
	}

	public MessageHeaderReqDesc(HeaderConditionType type, SearchPatternType pattern, String name, String value) {
		super();
		this.name = name;
		this.type = type;
		this.value = value;
		this.searchPattern = pattern;
	}

	@Override
	public IMessageHeaderReqDesc clone() throws CloneNotSupportedException {
		return new MessageHeaderReqDesc(this);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public HeaderConditionType getType() {
		return type;
	}

	@Override
	public void setType(HeaderConditionType type) {
		this.type = type;
	}

	@Override
	public int compareTo(IReqDesc o) {
		if (!(o instanceof IMessageHeaderReqDesc))
			return 0;
		IMessageHeaderReqDesc oth = (IMessageHeaderReqDesc) o;
		// Names decide the order first, ignoring case. Only descriptors whose names are equal fall
		// through to the value comparison.
		if (!StringHelper.equalsIgnoreCase(this.getName(), oth.getName()))
			return this.getName().compareToIgnoreCase(oth.getName());
		// A null value on this side ranks as equal to any other value under the same name.
		if (this.getValue() == null)
			return 0;
		return this.getValue().compareToIgnoreCase(oth.getValue());
	}

	@Override
	public String getDisplayName() {
		return "Message Header";
	}

	@Override
	public String getDisplayValue(IContext context) {
		String result = "";
		// Both parts are HTML-escaped because the result is markup that contains "<br>".
		// escapeHtml4 returns null for null input, so an unset value prints as "null".
		var escapedName = StringEscapeUtils.escapeHtml4(name);
		var escapedValue = StringEscapeUtils.escapeHtml4(value);
		switch (type) {
		case withValue:
			result = String.format("Have header [%s] with value [%s]<br>Match using [%s]",
					escapedName, escapedValue, searchPattern.toStringDisplayable());
			break;
		// A header that must be missing has no value to show, so only the name and the match mode
		// appear.
		case notPresent:
			result = String.format("Not have header [%s]<br>Match using [%s]", escapedName,
					searchPattern.toStringDisplayable());
			break;
		case withoutValue:
			result = String.format("Have header [%s] without value [%s]<br>Match using [%s]",
					escapedName, escapedValue, searchPattern.toStringDisplayable());
			break;
		// The present condition, and any constant not listed above, get the plain "Have header"
		// sentence.
		case present:
		default:
			result = String.format("Have header [%s]<br>Match using [%s]", escapedName,
					searchPattern.toStringDisplayable());
			break;
		}
		return result;
	}

	@Override
	public SearchPatternType getSearchPattern() {
		return this.searchPattern;
	}

	@Override
	public void setSearchPattern(SearchPatternType pattern) {
		this.searchPattern = pattern;
	}

}
