/*
 * Lists the states a content panel can report, such as dirty or error.
 */
package msh.lib.ui;

public enum ContentPanelState {
	INITIALIZING,
	NORMAL,
	DIRTY,
	ERROR,
	APPLAYING_DATA,
	RECEIVING_DATA,
	INFO,
}
