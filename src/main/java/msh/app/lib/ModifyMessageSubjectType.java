/*
 * Ways a rule can change a message subject, each with its config string. fromString matches
 * case-insensitively and returns PREPEND_TEXT for unmatched or null input; for example, "USE-THIS"
 * gives USE_THIS.
 */
package msh.app.lib;

import java.io.Serializable;
import java.util.Arrays;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum ModifyMessageSubjectType implements Serializable {
  PREPEND_TEXT("prepend-text"),
  APPEND_TEXT("append-text"),
  USE_THIS("use-this");

  private final String value;

  public static ModifyMessageSubjectType fromString(String value) {
    return Arrays.stream(values())
        .filter(v -> v.value.equalsIgnoreCase(value))
        .findFirst()
        .orElse(PREPEND_TEXT);
  }

  @Override
  public String toString() {
    return value;
  }
}
