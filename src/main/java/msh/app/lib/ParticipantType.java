/*
 * Roles a participant can have in a message, with lower-case names returned by toString.
 * fromString matches case-insensitively and gives UNKNOWN for unmatched or null input; for
 * example, "CC" gives CC.
 */
package msh.app.lib;

import java.io.Serializable;
import java.util.Arrays;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum ParticipantType implements Serializable {
  UNKNOWN("unknown"),
  FROM("from"),
  TO("to"),
  CC("cc"),
  BCC("bcc");

  private final String value;

  public static ParticipantType fromString(String value) {
    return Arrays.stream(values())
        .filter(participantType -> participantType.value.equalsIgnoreCase(value))
        .findFirst()
        .orElse(UNKNOWN);
  }

  @Override
  public String toString() {
    return value;
  }
}
