/*
 * Describes removing a recipient matched by email address. The Lombok builder sets matching to
 * EXACT and removeFrom to TO, CC and BCC unless they are given. The display value shows the chosen
 * types, the address and the match method. clone rebuilds through the builder with the same field
 * values.
 */
package msh.app.lib.action.desc;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.SneakyThrows;
import lombok.ToString;

import msh.app.lib.ParticipantType;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@Builder
public final class RecipientRemoveActionDesc extends ActionDescAdapter implements IDescDisplayable {
	private static final long serialVersionUID = -7560481422827874980L;

	private String emailAddress;

	@Builder.Default
	private SearchPatternType matchUsing = SearchPatternType.EXACT;

	@Builder.Default
	private List<ParticipantType> removeFrom = List.of(ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC);

	@Override
	public String getActionName() {
		return "Remove Recipient";
	}

	@Override
	@SneakyThrows
	public RecipientRemoveActionDesc clone() {
		return builder().emailAddress(emailAddress).matchUsing(matchUsing).removeFrom(removeFrom).build();
	}

	@Override
	public String getDisplayName() {
		return "Remove Recipient";
	}

	@Override
	public String getDisplayValue(IContext context) {
		// With removeFrom [CC, BCC] and address x this gives "Cc,Bcc: x using " followed by the
		// displayable text of matchUsing.
		return mapParticipantType(removeFrom) + emailAddress + " using " + matchUsing.toStringDisplayable();
	}

	/**
	 * Joins the labels in list order with commas and no spaces. Types other than TO, CC and BCC
	 * map to null and are filtered out, so they add nothing to the result.
	 */
	private String mapParticipantType(List<ParticipantType> participantTypes) {

		var result = participantTypes
			.stream()
			.map(t -> {
				return switch (t) {
					case TO -> "To";
					case CC -> "Cc";
					case BCC -> "Bcc";
					default -> null;
				};
			})
			.filter(Objects::nonNull)
			.collect(Collectors.joining(","));

		// No recognised types means all of them
		return result.isEmpty() ? "To,Cc,Bcc: " : result + ": ";
	}
}
