/*
 * Describes a condition on how many recipients appear in the chosen participant fields, compared
 * with a threshold (at least 1 in To by default). Copying goes through
 * IMessageRecipientsCountReqDesc getters. The display text lists the fields in capitalised form,
 * then the comparison and the count.
 */
package msh.app.lib.req.desc;

import java.util.List;
import java.util.stream.Collectors;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.ComparisonType;
import msh.app.lib.ParticipantType;
import msh.app.lib.req.desc.iface.IMessageRecipientsCountReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

public class MessageRecipientsCountReqDesc extends AbstractDescDisplayable implements IMessageRecipientsCountReqDesc {
	private static final long serialVersionUID = -6790725240194612514L;
	private int count = 1;
	private ComparisonType compareType = ComparisonType.GE;
	/**
	 * An immutable default, so the list must be replaced through setParticipantTypes rather than
	 * edited.
	 */
	private List<ParticipantType> participantTypes = List.of(ParticipantType.TO);

	public MessageRecipientsCountReqDesc() {

	}

	public MessageRecipientsCountReqDesc(IMessageRecipientsCountReqDesc oth) {
		this.count = oth.getCount();
		// The interface getter is getCmpType, while this class's setter is setCompareType. Both
		// refer to compareType.
		this.compareType = oth.getCmpType();
		// The list is shared with the source, not duplicated.
		this.participantTypes = oth.getParticipantTypes();
	}

	/**
	 * The number is the last argument and is stored as count.
	 */
	public MessageRecipientsCountReqDesc(List<ParticipantType> participantTypes, ComparisonType cmp, int value) {
		super();
		count = value;
		compareType = cmp;
		this.participantTypes = participantTypes;
	}

	@Override
	public IMessageRecipientsCountReqDesc clone() throws CloneNotSupportedException {
		return new MessageRecipientsCountReqDesc(this);
	}

	@Override
	public int compareTo(IReqDesc o) {
		return 0;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public ComparisonType getCmpType() {
		return compareType;
	}

	@Override
	public List<ParticipantType> getParticipantTypes() {
		return participantTypes;
	}

	public void setParticipantTypes(List<ParticipantType> participantTypes) {
		this.participantTypes = participantTypes;
	}

	public void setCompareType(ComparisonType compareType) {
		this.compareType = compareType;
	}

	@Override
	public String getDisplayName() {
		return "Message Recipients Count";
	}

	@Override
	public String getDisplayValue(IContext data) {
		// With [TO, CC] and a count of 1, this gives "Search in [To, Cc] field(s)<br>Match [<full
		// comparison text>] [1]".
		return String.format("Search in [%s] field(s)<br>Match [%s] [%d]", mapField(participantTypes),
				compareType.toStringFull(), count);
	}

	/**
	 * The same capitalising transform as in MessageRecipientReqDesc: CC becomes "Cc", and an empty
	 * list gives an empty string.
	 */
	private String mapField(List<ParticipantType> field) {
		return field.stream()
				.map(p -> p.name().charAt(0) + p.name().substring(1).toLowerCase())
				.collect(Collectors.joining(", "));
	}

}
