/*
 * Outcomes a dialog records when it closes, returned by DlgBase.showDialog.
 */
package msh.lib.ui.dlg;

public enum DialogResult {
	None,
	OK,
	Cancel,
	Abort,
	Retry,
	Ignore,
	Yes,
	No,
	Close
}
