/*
 * Describes an action that carries one email address and a participant type, which is TO unless
 * set otherwise. The action name and the display name are both the fixed text "Add Recipient", and
 * the display value puts a label for the type in front of the address. clone goes through the copy
 * constructor.
 */
package msh.app.lib.action.desc;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.ParticipantType;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class RecipientAddActionDesc extends ActionDescAdapter implements IDescDisplayable {
	private static final long serialVersionUID = -7560481422827874980L;

	@Getter
	@Setter
	private String emailAddress;

	@Getter
	@Setter
	private ParticipantType participantType = ParticipantType.TO;

	public RecipientAddActionDesc() {
	}

	public RecipientAddActionDesc(String emailAddress, ParticipantType participantType) {
		this.emailAddress = emailAddress;
		this.participantType = participantType;
	}

	public RecipientAddActionDesc(RecipientAddActionDesc oth) {
		this.emailAddress = oth.emailAddress;
		this.participantType = oth.participantType;
	}

	@Override
	public String getActionName() {
		return "Add Recipient";
	}

	@Override
	public RecipientAddActionDesc clone() throws CloneNotSupportedException {
		return new RecipientAddActionDesc(this);
	}

	@Override
	public String getDisplayName() {
		return "Add Recipient";
	}

	@Override
	public String getDisplayValue(IContext context) {
		// With type CC and address a@b this yields "Cc: a@b". A null address is appended as the
		// text "null".
		return mapParticipantType(participantType) + getEmailAddress();
	}

	/**
	 * Any type other than CC or BCC, TO included, maps to "To: ". A null type makes the switch
	 * throw NullPointerException.
	 */
	private String mapParticipantType(ParticipantType participantType) {
		return switch (participantType) {
			case CC -> "Cc: ";
			case BCC -> "Bcc: ";
			default -> "To: ";
		};
	}

}
