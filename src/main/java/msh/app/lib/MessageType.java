/*
 * Lists message kinds with their display strings. fromString matches case-insensitively and falls
 * back to NEW for unmatched or null input; for example, "reply" gives REPLY.
 */
package msh.app.lib;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum MessageType {
  NEW("New"),
  REPLY("Reply"),
  FORWARD("Forward"),
  REPLY_OR_FORWARD("ReplyOrForward");

  private final String value;

  public static MessageType fromString(String value) {
    return Arrays.stream(values())
        .filter(v -> v.value.equalsIgnoreCase(value))
        .findFirst()
        .orElse(NEW);
  }

  @Override
  public String toString() {
    return value;
  }
}
