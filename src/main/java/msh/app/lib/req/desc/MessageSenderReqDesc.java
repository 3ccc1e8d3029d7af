/*
 * Describes a condition on a message's sender: match by email pattern, user, group, group address
 * or domain, with aliases counted by default. MessageCountBasedOnSenderReqDesc embeds this class
 * and relies on the shape of its display text. Lombok adds getters only, so the state is fixed by
 * the constructors.
 */
package msh.app.lib.req.desc;

import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.MatchByType;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

@NoArgsConstructor
@Getter
public class MessageSenderReqDesc extends AbstractDescDisplayable implements IReqDesc {
	private static final long serialVersionUID = 1L;

	private MatchByType matchByType = MatchByType.EMAIL;

	private String emailAddress;

	private SearchPatternType searchPatternType = SearchPatternType.EXACT;

	private UserMatch userMatch;

	private GroupMatch groupMatch;

	private DomainMatch domainMatch;

	private boolean matchAliases = true;

	public MessageSenderReqDesc(
			MatchByType matchByType,
			String emailAddress,
			SearchPatternType searchPatternType,
			UserMatch userMatch,
			GroupMatch groupMatch,
			DomainMatch domainMatch) {
		// Delegates with matchAliases set to true.
		this(matchByType, emailAddress, searchPatternType, userMatch, groupMatch, domainMatch, true);

	}

	public MessageSenderReqDesc(
			MatchByType matchByType,
			String emailAddress,
			SearchPatternType searchPatternType,
			UserMatch userMatch,
			GroupMatch groupMatch,
			DomainMatch domainMatch,
			boolean matchAliases) {
		super();
		this.matchByType = matchByType;
		this.emailAddress = emailAddress;
		this.searchPatternType = searchPatternType;
		this.userMatch = userMatch;
		this.groupMatch = groupMatch;
		this.domainMatch = domainMatch;
		this.matchAliases = matchAliases;
	}

	/**
	 * The match objects are assigned, so a clone shares them with its source.
	 */
	public MessageSenderReqDesc(MessageSenderReqDesc oth) {
		this.matchByType = oth.getMatchByType();
		this.emailAddress = oth.getEmailAddress();
		this.searchPatternType = oth.getSearchPatternType();
		this.userMatch = oth.getUserMatch();
		this.groupMatch = oth.getGroupMatch();
		this.domainMatch = oth.getDomainMatch();
		this.matchAliases = oth.isMatchAliases();
	}

	@Override
	public String getDisplayName() {
		return "Message Sender";
	}

	@Override
	public String getDisplayValue(IContext data) {
		String s;
		// Must cover every MatchByType constant, or it will not compile. Only the EMAIL branch
		// produces a second "<br>" line, and MessageCountBasedOnSenderReqDesc checks for EMAIL to
		// decide whether to add its own line break.
		s = switch (this.matchByType) {
			case EMAIL -> "Email address: %s<br>Match using [%s]".formatted(
					StringEscapeUtils.escapeHtml4(this.emailAddress),
					this.searchPatternType.toStringDisplayable());
			// Reads only userMatch. The other match fields may be null when the type is USER.
			case USER -> "User: %s %s".formatted(
					StringEscapeUtils.escapeHtml4(this.userMatch.displayName()),
					StringEscapeUtils.escapeHtml4(this.userMatch.email()));
			case GROUP -> "In Group: %s %s".formatted(
					StringEscapeUtils.escapeHtml4(this.groupMatch.name()),
					StringEscapeUtils.escapeHtml4(this.groupMatch.email()));
			// GROUP_ADDRESS uses the same groupMatch fields as GROUP and differs only in its
			// label.
			case GROUP_ADDRESS -> "Group address: %s %s".formatted(
					StringEscapeUtils.escapeHtml4(this.groupMatch.name()),
					StringEscapeUtils.escapeHtml4(this.groupMatch.email()));
			// Shows only the domain name, with no match mode.
			case DOMAIN -> "In Domain: %s".formatted(
					StringEscapeUtils.escapeHtml4(this.domainMatch.name()));
		};
		return s;
	}

	@Override
	public int compareTo(IReqDesc o) {
		// All sender descriptors rank as equal, so sorting never reorders them.
		return 0;
	}

	@Override
	public IReqDesc clone() throws CloneNotSupportedException {
		return new MessageSenderReqDesc(this);
	}

}
