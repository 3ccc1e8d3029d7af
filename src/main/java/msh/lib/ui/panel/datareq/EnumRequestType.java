/*
 * Kinds of request; setting an exception on a RequestAdapter switches it to ERROR.
 */
package msh.lib.ui.panel.datareq;

public enum EnumRequestType {
    REQUEST_FOR_UPDATE,
    APPLY,
    UPDATE,
    ERROR,
    OK
}
