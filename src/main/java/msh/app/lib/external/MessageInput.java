package msh.app.lib.external;

/**
 * How an external script receives the message: not at all, on its standard input, or as a file
 * whose path is in the MSH_MESSAGE_FILE environment variable.
 */
public enum MessageInput {
  NONE,
  STDIN,
  FILE
}
