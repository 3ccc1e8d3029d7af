package msh.app.lib.ui;

import java.util.EventObject;

/**
 * Sent by a descriptor panel to its dialog: tells whether the OK button may be enabled.
 */
public class DescPanelEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public boolean enableButtonOK;

	public DescPanelEvent(Object source) {
		super(source);
	}
}
