/*
 * Describes a condition on message recipients: match by email pattern, user, group, group address
 * or domain; which participant fields to search (To by default); whether any or all recipients
 * must match; and whether aliases count. Lombok adds getters only, so the state is set through
 * constructors. The display text reads only the match object that belongs to the chosen
 * matchByType.
 */
package msh.app.lib.req.desc;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.AnyOrAllType;
import msh.app.lib.MatchByType;
import msh.app.lib.ParticipantType;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

@NoArgsConstructor
@Getter
public class MessageRecipientReqDesc extends AbstractDescDisplayable implements IReqDesc {
	private static final long serialVersionUID = 1L;

	private MatchByType matchByType = MatchByType.EMAIL;

	private String emailAddress;

	private SearchPatternType searchPatternType = SearchPatternType.EXACT;

	private UserMatch userMatch;

	private GroupMatch groupMatch;

	private DomainMatch domainMatch;

	/**
	 * List.of gives an immutable default list, so callers can't add fields to the default in
	 * place.
	 */
	private List<ParticipantType> participantTypes = List.of(ParticipantType.TO);

	private AnyOrAllType anyOrAllType = AnyOrAllType.ANY;

	/**
	 * Defaults to true, and the eight-argument constructor also passes true.
	 */
	private boolean matchAliases = true;

	public MessageRecipientReqDesc(
			MatchByType matchByType,
			String emailAddress,
			SearchPatternType searchPatternType,
			UserMatch userMatch,
			GroupMatch groupMatch,
			DomainMatch domainMatch,
			List<ParticipantType> participantTypes,
			AnyOrAllType anyOrAllType) {
		this(matchByType, emailAddress, searchPatternType, userMatch, groupMatch, domainMatch, participantTypes, anyOrAllType, true);
	}

	public MessageRecipientReqDesc(
			MatchByType matchByType,
			String emailAddress,
			SearchPatternType searchPatternType,
			UserMatch userMatch,
			GroupMatch groupMatch,
			DomainMatch domainMatch,
			List<ParticipantType> participantTypes,
			AnyOrAllType anyOrAllType,
			boolean matchAliases) {
		super();
		this.matchByType = matchByType;
		this.emailAddress = emailAddress;
		this.searchPatternType = searchPatternType;
		this.userMatch = userMatch;
		this.groupMatch = groupMatch;
		this.domainMatch = domainMatch;
		this.participantTypes = participantTypes;
		this.anyOrAllType = anyOrAllType;
		this.matchAliases = matchAliases;
	}

	public MessageRecipientReqDesc(MessageRecipientReqDesc oth) {
		this.matchByType = oth.getMatchByType();
		this.emailAddress = oth.getEmailAddress();
		this.searchPatternType = oth.getSearchPatternType();
		this.userMatch = oth.getUserMatch();
		this.groupMatch = oth.getGroupMatch();
		this.domainMatch = oth.getDomainMatch();
		// The participant list and the match objects are assigned, not duplicated, so a clone
		// shares them with its source.
		this.participantTypes = oth.getParticipantTypes();
		this.anyOrAllType = oth.getAnyOrAllType();
		this.matchAliases = oth.isMatchAliases();
	}

	@Override
	public String getDisplayName() {
		return "Message Recipient";
	}

	@Override
	public String getDisplayValue(IContext data) {
		// Turns each constant into a capitalised word, for example [TO, CC] becomes "To, Cc".
		var searchIn = mapField(participantTypes);
		// Any value other than ANY is rendered as "all recipients".
		var anyOrAll = this.anyOrAllType == AnyOrAllType.ANY ? "at least one recipient" : "all recipients";
		String s;

		// A switch expression over an enum must cover every constant, so adding a MatchByType
		// constant will not compile until it gets a branch here.
		s = switch (this.matchByType) {
			// EMAIL is the only branch that shows searchPatternType. Pattern matching applies only
			// to free-form addresses.
			case EMAIL -> "Email address: %s<br>Match using [%s] search [%s] match [%s]".formatted(
					StringEscapeUtils.escapeHtml4(this.emailAddress),
					this.searchPatternType.toStringDisplayable(),
					searchIn,
					anyOrAll);
			// Reads only userMatch, so groupMatch and domainMatch can stay null for this type.
			case USER -> "User: %s %s<br>Search [%s] match [%s]".formatted(
					StringEscapeUtils.escapeHtml4(this.userMatch.displayName()),
					StringEscapeUtils.escapeHtml4(this.userMatch.email()),
					searchIn,
					anyOrAll);
			case GROUP -> "In Group: %s %s<br>Search [%s] match [%s]".formatted(
					StringEscapeUtils.escapeHtml4(this.groupMatch.name()),
					StringEscapeUtils.escapeHtml4(this.groupMatch.email()),
					searchIn,
					anyOrAll);
			// GROUP_ADDRESS reads the same groupMatch fields as GROUP and differs only in its
			// label.
			case GROUP_ADDRESS -> "Group address: %s %s<br>Search [%s] match [%s]".formatted(
					StringEscapeUtils.escapeHtml4(this.groupMatch.name()),
					StringEscapeUtils.escapeHtml4(this.groupMatch.email()),
					searchIn,
					anyOrAll);
			case DOMAIN -> "In Domain: %s<br>Search [%s] match [%s]".formatted(
					StringEscapeUtils.escapeHtml4(this.domainMatch.name()),
					searchIn,
					anyOrAll);
		};
		return s;
	}

	/**
	 * Keeps the first character and lowercases the rest, so BCC becomes "Bcc". An empty list gives
	 * an empty string.
	 */
	private String mapField(List<ParticipantType> field) {
		return field.stream()
				.map(p -> p.name().charAt(0) + p.name().substring(1).toLowerCase())
				.collect(Collectors.joining(", "));
	}

	/**
	 * Every pair ranks as equal, so sorting leaves recipient descriptors in their existing order.
	 */
	@Override
	public int compareTo(IReqDesc o) {
		return 0;
	}

	@Override
	public IReqDesc clone() throws CloneNotSupportedException {
		return new MessageRecipientReqDesc(this);
	}

}
