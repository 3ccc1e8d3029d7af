package msh.app.lib.ui.wizard.actions;

import msh.app.lib.ui.wizard.WizardPageReqTable.WizardPageReqTableCellRenderer;

/**
 * Renders the type and value columns of the actions page as the conditions page does.
 */
public class WizardPageActionsTableCellRenderer extends WizardPageReqTableCellRenderer {
	private static final long serialVersionUID = 1L;
}
