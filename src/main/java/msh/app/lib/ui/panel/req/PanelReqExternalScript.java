/*
 * Edits an external-script condition. The constructor fills the combos, lays out one row per
 * setting and restores each control from the desc. It then adds listeners to the path, exit-code
 * and pattern fields and to the two combos, so updateControlsState reruns when they change.
 * updateControlsState enables either the exit-code controls or the output controls, depending on
 * the match-on choice. It enables OK only when there is a path and, in exit-code mode, exit codes
 * that ExitCodeMatcher.problem accepts. getDesc copies every control into a new
 * ExternalScriptReqDesc.
 */
package msh.app.lib.ui.panel.req;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import msh.app.lib.ComparisonType;
import msh.app.lib.external.ExitCodeMatcher;
import msh.app.lib.external.MessageInput;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.iface.IExternalScriptReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.PanelRows;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.ComboItemSearchPatternType;
import msh.lib.ui.textfield.TextFieldHelper;

/**
 * Panel to get the description of the 'external script' condition: the script, how it gets the
 * message, and whether its exit code or its output decides the match.
 */
public class PanelReqExternalScript extends AbstractDescPanel<IReqDesc> {
	private static final long serialVersionUID = 1L;

	private final OnlineHelpUrl onlineHelpUrl;
	private final JTextField wndTextFieldPath = new JTextField();
	private final JTextField wndTextFieldArguments = new JTextField();
	private final JComboBox<MessageInput> wndComboBoxInput = new JComboBox<>(MessageInput.values());
	/**
	 * Starts at 30 and is limited to 1 to 300 seconds in steps of 1; the same bounds clamp the
	 * stored timeout on load.
	 */
	private final JSpinner wndSpinnerTimeout = new JSpinner(new SpinnerNumberModel(30, 1, 300, 1));
	private final JTextField wndTextFieldResultName = new JTextField();
	private final JComboBox<ScriptMatchOn> wndComboBoxMatchOn = new JComboBox<>(ScriptMatchOn.values());
	private final JComboBox<ComparisonType> wndComboBoxExitComparison = new JComboBox<>(ComparisonType.values());
	private final JTextField wndTextFieldExitCodes = new JTextField();
	/**
	 * Filled in the constructor with one wrapper per SearchPatternType, unlike the other combos,
	 * which hold enum values directly.
	 */
	private final JComboBox<ComboItemSearchPatternType> wndComboBoxOutputPatternType = new JComboBox<>();
	private final JTextField wndTextFieldOutputPattern = new JTextField();
	private final JCheckBox wndCheckBoxFirstLineOnly = new JCheckBox("Compare only the first line of the output");
	private final JCheckBox wndCheckBoxMatchOnError = new JCheckBox("Match when the script cannot be run or times out");

	public PanelReqExternalScript(IContext context, IExternalScriptReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;

		for (SearchPatternType type : SearchPatternType.values()) {
			wndComboBoxOutputPatternType.addItem(new ComboItemSearchPatternType(type));
		}
		// An arrow switch used as an expression must cover every MessageInput constant, so adding
		// a constant without a label here stops compilation; a null value never reaches it because
		// itemText renders null as an empty string.
		PanelRows.itemText(wndComboBoxInput, input -> switch (input) {
			case NONE -> "Don't pass the message";
			case STDIN -> "On standard input";
			case FILE -> "As a file";
		});
		// Only OUTPUT shows as 'Output'; any other value shows as 'Exit code'.
		PanelRows.itemText(wndComboBoxMatchOn, on -> on == ScriptMatchOn.OUTPUT ? "Output" : "Exit code");
		PanelRows.itemText(wndComboBoxExitComparison, ComparisonType::toStringFull);
		JPanel exitCode = new JPanel(new BorderLayout(5, 0));
		exitCode.add(wndComboBoxExitComparison, BorderLayout.WEST);
		exitCode.add(wndTextFieldExitCodes, BorderLayout.CENTER);
		JPanel output = new JPanel(new BorderLayout(5, 0));
		output.add(wndComboBoxOutputPatternType, BorderLayout.WEST);
		output.add(wndTextFieldOutputPattern, BorderLayout.CENTER);

		PanelRows.layout(this,
				new JLabel("Script path on the server:"), wndTextFieldPath,
				new JLabel("Arguments ({message_file} is the path of the message file):"), wndTextFieldArguments,
				new JLabel("Pass the message:"), wndComboBoxInput,
				new JLabel("Timeout (seconds):"), wndSpinnerTimeout,
				new JLabel("Result name (for variables, optional):"), wndTextFieldResultName,
				new JLabel("Match on:"), wndComboBoxMatchOn,
				new JLabel("Exit code is (codes separated by commas):"), exitCode,
				new JLabel("Output matches:"), output, wndCheckBoxFirstLineOnly,
				wndCheckBoxMatchOnError);

		wndTextFieldPath.setText(desc.getScriptPath());
		wndTextFieldArguments.setText(desc.getArguments());
		wndComboBoxInput.setSelectedItem(desc.getMessageInput());
		// The clamp keeps the loaded value inside the spinner's range: 0 becomes 1 and 600 becomes
		// 300.
		wndSpinnerTimeout.setValue(Math.clamp(desc.getTimeoutSeconds(), 1, 300));
		wndTextFieldResultName.setText(desc.getResultName());
		wndComboBoxMatchOn.setSelectedItem(desc.getMatchOn());
		wndComboBoxExitComparison.setSelectedItem(desc.getExitComparison());
		wndTextFieldExitCodes.setText(desc.getExitCodes());
		// The new wrapper selects an item only if it compares equal to one already added;
		// otherwise the first item stays selected.
		wndComboBoxOutputPatternType.setSelectedItem(new ComboItemSearchPatternType(desc.getOutputPatternType()));
		wndTextFieldOutputPattern.setText(desc.getOutputPattern());
		wndCheckBoxFirstLineOnly.setSelected(desc.isOutputFirstLineOnly());
		wndCheckBoxMatchOnError.setSelected(desc.isMatchOnError());

		TextFieldHelper.addListener(wndTextFieldPath, this::updateControlsState);
		TextFieldHelper.addListener(wndTextFieldExitCodes, this::updateControlsState);
		TextFieldHelper.addListener(wndTextFieldOutputPattern, this::updateControlsState);
		// Switching match-on reruns the enable logic, which flips which group of controls is
		// active.
		wndComboBoxMatchOn.addActionListener(e -> updateControlsState());
		wndComboBoxExitComparison.addActionListener(e -> updateControlsState());
	}

	@Override
	public IReqDesc getDesc() {
		ExternalScriptReqDesc desc = new ExternalScriptReqDesc();
		desc.setScriptPath(wndTextFieldPath.getText().trim());
		desc.setArguments(wndTextFieldArguments.getText().trim());
		desc.setMessageInput((MessageInput) wndComboBoxInput.getSelectedItem());
		// The spinner model was built from int arguments, so its value is read back as an Integer.
		desc.setTimeoutSeconds((Integer) wndSpinnerTimeout.getValue());
		desc.setResultName(wndTextFieldResultName.getText().trim());
		desc.setMatchOn((ScriptMatchOn) wndComboBoxMatchOn.getSelectedItem());
		desc.setExitComparison((ComparisonType) wndComboBoxExitComparison.getSelectedItem());
		desc.setExitCodes(wndTextFieldExitCodes.getText().trim());
		desc.setOutputPatternType(((ComboItemSearchPatternType) wndComboBoxOutputPatternType.getSelectedItem()).getValue());
		// Unlike the other text fields, the output pattern is stored untrimmed, so leading or
		// trailing spaces remain part of the pattern.
		desc.setOutputPattern(wndTextFieldOutputPattern.getText());
		desc.setOutputFirstLineOnly(wndCheckBoxFirstLineOnly.isSelected());
		desc.setMatchOnError(wndCheckBoxMatchOnError.isSelected());
		return desc;
	}

	@Override
	public String getDescription() {
		return "Run a script on the server and match the message by its exit code or its output.";
	}

	@Override
	public String getWindowTitle() {
		return "External Script";
	}

	/**
	 * OK needs a script path and, when the exit code decides, exit codes the condition can compare.
	 */
	@Override
	public void updateControlsState() {
		// Any value other than OUTPUT, including no selection, counts as exit-code mode.
		boolean exitCode = wndComboBoxMatchOn.getSelectedItem() != ScriptMatchOn.OUTPUT;
		// Disabling only greys out the inactive group; its values are kept, and getDesc still
		// saves them.
		wndComboBoxExitComparison.setEnabled(exitCode);
		wndTextFieldExitCodes.setEnabled(exitCode);
		wndComboBoxOutputPatternType.setEnabled(!exitCode);
		wndTextFieldOutputPattern.setEnabled(!exitCode);
		wndCheckBoxFirstLineOnly.setEnabled(!exitCode);

		DescPanelEvent event = new DescPanelEvent(this);
		// In exit-code mode, an empty result from ExitCodeMatcher.problem for the chosen
		// comparison and the raw code text counts as valid. In output mode the codes are not
		// checked, and an empty pattern does not block OK.
		event.enableButtonOK = !wndTextFieldPath.getText().isBlank() && (!exitCode || ExitCodeMatcher
				.problem((ComparisonType) wndComboBoxExitComparison.getSelectedItem(), wndTextFieldExitCodes.getText()).isEmpty());
		fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}
}
