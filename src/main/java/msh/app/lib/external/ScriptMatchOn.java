package msh.app.lib.external;

/**
 * What of an external script's result decides the match: its exit code or its output.
 */
public enum ScriptMatchOn {
  EXIT_CODE,
  OUTPUT
}
