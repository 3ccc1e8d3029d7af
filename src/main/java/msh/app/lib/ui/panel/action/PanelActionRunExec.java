/*
 * Edits a run-executable action: a path, arguments and an async check box. The constructor
 * restores them from the desc, and getDesc reads them back, with the text trimmed, into a new
 * RunExecActionDesc. OK is enabled while the path is not blank; the arguments are optional and are
 * not checked.
 */
package msh.app.lib.ui.panel.action;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import msh.app.lib.action.desc.RunExecActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.textfield.TextFieldHelper;

/**
 * Panel of the 'run executable' action: the program's path on the server (required), its
 * arguments, and whether to wait for it.
 */
public class PanelActionRunExec extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = 1L;

	private final JTextField wndTextFieldPath = new JTextField();
	private final JTextField wndTextFieldArgs = new JTextField();
	/**
	 * When this is selected, the action does not wait for the program to exit; the value maps to
	 * the desc's async flag.
	 */
	private final JCheckBox wndCheckBoxAsync = new JCheckBox("Run asynchronously (don't wait for exit)");

	public PanelActionRunExec(IContext context, RunExecActionDesc desc) {
		JLabel labelPath = new JLabel("Executable path:");
		labelPath.setDisplayedMnemonic('e');
		labelPath.setLabelFor(wndTextFieldPath);
		JLabel labelArgs = new JLabel("Arguments (you can use variables):");
		labelArgs.setDisplayedMnemonic('a');
		labelArgs.setLabelFor(wndTextFieldArgs);
		// The check box is the last row, so the glue that PanelRows.layout adds takes all the
		// space below it.
		PanelRows.layout(this, labelPath, wndTextFieldPath, labelArgs, wndTextFieldArgs, wndCheckBoxAsync);

		wndTextFieldPath.setText(desc.getPath());
		wndTextFieldArgs.setText(desc.getArgs());
		wndCheckBoxAsync.setSelected(desc.isAsync());
		// Only the path field triggers a recheck, because it is the only input OK depends on.
		TextFieldHelper.addListener(wndTextFieldPath, this::updateControlsState);
	}

	@Override
	public IActionDesc getDesc() {
		// Path and arguments are both trimmed, so spaces typed around either are dropped.
		return new RunExecActionDesc(wndTextFieldPath.getText().trim(), wndTextFieldArgs.getText().trim(),
				wndCheckBoxAsync.isSelected());
	}

	@Override
	public String getDescription() {
		return "Provide the absolute path of a program on the server and its arguments.";
	}

	@Override
	public String getWindowTitle() {
		return "Run Executable";
	}

	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = !wndTextFieldPath.getText().isBlank();
		fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.ACTION_RUN_EXECUTABLE;
	}
}
