/*
 * An immutable pairing of a participant's role with its mail address; record equality compares
 * both components.
 */
package msh.app.lib;

import java.io.Serializable;

public record Participant(ParticipantType type, MailAddress mailAddress) implements Serializable {
  private static final long serialVersionUID = 1L;
}
