/*
 * Builds the settings panel that edits a DiagnosticLogsConfig: a master checkbox, a retention
 * spinner in hours, and sender, subject and message-body options nested under it. setSettings
 * copies a config into the controls while the initialized flag is cleared, so the change events
 * this fires are not counted as edits. A user edit reaches dirty either directly or through
 * updateControlsStateAndDirty. When the gate is open and the state is NORMAL, dirty sends a
 * CmdDirty for the server descriptor, and apply then writes every control back into the same
 * config object. updateControlsState enables a nested control only while its parent options are
 * selected. The panel registers with the DataDispatcher when it is built and unregisters in
 * dispose.
 */
package msh.app.lib.ui.panel.content.diagnosticlogging;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.ui.commands.CmdDirty;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.lib.ui.panel.datareq.DataDispatcher;

public class DiagnosticLoggingPanel extends AbstractContentPanel {

	public static final String UID = "c45985d1-78a4-433d-abab-4c76e728e520";

	private static final long serialVersionUID = -8189595769554208930L;

	/**
	 * Gate for dirty: while it is false, events fired by the controls are ignored. It is false
	 * during construction and while setSettings loads values.
	 */
	boolean initialized = false;
	private JCheckBox wndCheckBoxStoreErrors;
	/**
	 * This is the config being edited, and apply writes into this same object. It may be null
	 * until setSettings or getSettings supplies one.
	 */
	private DiagnosticLogsConfig config;
	private IServerDesc serverDesc;
	private JCheckBox wndCheckBoxEnableDiagnostics;
	private JSpinner wndSpinnerHourOld;
	private JCheckBox wndCheckBoxPersistMessages;
	private IContext context;
	private JTextField wndTextFieldMessageSenderForTrace;
	private JTextField wndTextFieldMessageSubject;
	private JCheckBox wndCheckBoxStoreTrace;
	private JCheckBox wndCheckBoxMessageSubject;
	private JLabel wndLabelMSHWordInSubject;

	public DiagnosticLoggingPanel(final IContext context, final IServerDesc serverDesc, final DiagnosticLogsConfig config) {

		super();

		this.context = context;
		this.serverDesc = serverDesc;

		this.setBackground(Color.WHITE);

		JPanel panelEnable = new JPanel();
		panelEnable.setOpaque(false);

		// The outer layout holds panelEnable at a fixed preferred size of 439 by 333, and only the
		// trailing gaps stretch when the panel grows.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panelEnable, GroupLayout.PREFERRED_SIZE, 439, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(44, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panelEnable, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(56, Short.MAX_VALUE))
		);

		wndCheckBoxEnableDiagnostics = new JCheckBox("Enable diagnostic logging (events history)");
		// Action events fire on user clicks and not on setSelected, so loading settings never
		// reaches this listener.
		wndCheckBoxEnableDiagnostics.addActionListener(e -> {

			this.updateControlsStateAndDirty();

		});

		wndCheckBoxEnableDiagnostics.setMnemonic('e');
		wndCheckBoxEnableDiagnostics.setOpaque(false);

		JLabel lblPersistLogFiles = new JLabel("Persist log files for");
		lblPersistLogFiles.setDisplayedMnemonic('r');

		wndSpinnerHourOld = new JSpinner();
		// Retention in hours starts at 24 with a minimum of 1, no upper bound (null maximum) and a
		// step of 1. The values are Integer, which matches the cast in apply.
		wndSpinnerHourOld.setModel(new SpinnerNumberModel(Integer.valueOf(24), Integer.valueOf(1), null, Integer.valueOf(1)));
		// The spinner has no dependent controls, so it only marks the panel dirty. A setValue call
		// in setSettings also fires this listener, but dirty ignores it while initialized is
		// false.
		wndSpinnerHourOld.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent event) {

				try {

					dirty();

				} catch (Exception ex) {

					context.get(IUIMessageHandler.class).showException(ex);

				}

			}

		});

		JLabel lblHours = new JLabel("hour(s).");

		wndCheckBoxPersistMessages = new JCheckBox("Persist whole message body");
		wndCheckBoxPersistMessages.setMnemonic('p');
		wndCheckBoxPersistMessages.addActionListener(e -> {

			this.updateControlsStateAndDirty();

		});

		wndCheckBoxStoreErrors = new JCheckBox("Store logs with errors regardless of the message sender");
		wndCheckBoxStoreErrors.addActionListener(e -> {

			this.updateControlsStateAndDirty();

		});

		wndCheckBoxStoreErrors.setMnemonic('o');
		wndCheckBoxStoreErrors.setOpaque(false);
		// Dependent controls start disabled, and updateControlsState later sets their real
		// enablement from the current selections.
		wndCheckBoxStoreErrors.setEnabled(false);
		wndCheckBoxPersistMessages.setOpaque(false);

		wndLabelMSHWordInSubject = new JLabel("<html>Message must contain &nbsp;&nbsp;&nbsp; <b>MSH</b> &nbsp;&nbsp;&nbsp; word in subject</html>");
		wndLabelMSHWordInSubject.setDisplayedMnemonic('p');

		wndCheckBoxStoreTrace = new JCheckBox("Store the message processing trace only for");
		wndCheckBoxStoreTrace.addActionListener(e -> {

			this.updateControlsStateAndDirty();

		});

		wndCheckBoxStoreTrace.setOpaque(false);
		wndCheckBoxStoreTrace.setMnemonic('t');
		wndCheckBoxStoreTrace.setEnabled(false);

		JLabel wndLabelMessageSender = new JLabel("Message sender:");

		wndTextFieldMessageSenderForTrace = new JTextField();
		// Every insert into or removal from the sender field marks the panel dirty and copies the
		// text into the config.
		wndTextFieldMessageSenderForTrace.getDocument().addDocumentListener(new TextFieldListener());
		wndTextFieldMessageSenderForTrace.setEnabled(false);
		wndTextFieldMessageSenderForTrace.setColumns(10);

		wndCheckBoxMessageSubject = new JCheckBox("And message subject must contain word:");
		wndCheckBoxMessageSubject.addActionListener(e -> {

			this.updateControlsStateAndDirty();

		});

		wndCheckBoxMessageSubject.setOpaque(false);
		wndCheckBoxMessageSubject.setMnemonic('s');
		wndCheckBoxMessageSubject.setEnabled(false);

		wndTextFieldMessageSubject = new JTextField();
		wndTextFieldMessageSubject.getDocument().addDocumentListener(new TextFieldListener());

		wndTextFieldMessageSubject.setEnabled(false);
		wndTextFieldMessageSubject.setColumns(10);

		// Indentation shows dependency. Options under the master checkbox sit 28 pixels in,
		// options that also need the trace checkbox sit a further 21, and the MSH label sits
		// another 21 in under the message-body checkbox.
		GroupLayout gl_panelEnable = new GroupLayout(panelEnable);

		gl_panelEnable.setHorizontalGroup(
			gl_panelEnable.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_panelEnable.createSequentialGroup()
					.addGroup(gl_panelEnable.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(wndCheckBoxEnableDiagnostics)
						.addGroup(gl_panelEnable.createSequentialGroup()
							.addGap(28)
							.addGroup(gl_panelEnable.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(wndCheckBoxStoreErrors)
								.addGroup(gl_panelEnable.createSequentialGroup()
									.addComponent(lblPersistLogFiles)
									.addGap(34)
									.addComponent(wndSpinnerHourOld, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
									.addGap(22)
									.addComponent(lblHours))
								.addComponent(wndCheckBoxStoreTrace, GroupLayout.PREFERRED_SIZE, 295, GroupLayout.PREFERRED_SIZE)
								.addGroup(gl_panelEnable.createSequentialGroup()
									.addGap(21)
									.addGroup(gl_panelEnable.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addGroup(gl_panelEnable.createSequentialGroup()
											.addComponent(wndCheckBoxMessageSubject)
											.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
											.addComponent(wndTextFieldMessageSubject))
										.addGroup(gl_panelEnable.createSequentialGroup()
											.addComponent(wndLabelMessageSender, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
											.addGap(18)
											.addComponent(wndTextFieldMessageSenderForTrace, GroupLayout.PREFERRED_SIZE, 235, GroupLayout.PREFERRED_SIZE))
										.addComponent(wndCheckBoxPersistMessages)
										.addGroup(gl_panelEnable.createSequentialGroup()
											.addGap(21)
											.addComponent(wndLabelMSHWordInSubject, GroupLayout.PREFERRED_SIZE, 286, GroupLayout.PREFERRED_SIZE)))))))
					.addContainerGap(14, Short.MAX_VALUE))
		);

		gl_panelEnable.setVerticalGroup(
			gl_panelEnable.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_panelEnable.createSequentialGroup()
					.addComponent(wndCheckBoxEnableDiagnostics)
					.addGap(5)
					.addGroup(gl_panelEnable.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(gl_panelEnable.createSequentialGroup()
							.addGap(3)
							.addComponent(lblPersistLogFiles))
						.addComponent(wndSpinnerHourOld, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panelEnable.createSequentialGroup()
							.addGap(3)
							.addComponent(lblHours)))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(wndCheckBoxStoreErrors)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(wndCheckBoxStoreTrace)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(gl_panelEnable.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(wndLabelMessageSender)
						.addComponent(wndTextFieldMessageSenderForTrace, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(gl_panelEnable.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(wndCheckBoxMessageSubject)
						.addComponent(wndTextFieldMessageSubject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(5)
					.addComponent(wndCheckBoxPersistMessages)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(wndLabelMSHWordInSubject)
					.addGap(38))
		);

		panelEnable.setLayout(gl_panelEnable);

		this.setLayout(groupLayout);

		// This loads the initial config while the dirty gate is closed. A null config leaves the
		// controls at their defaults and the config field null.
		this.setSettings(config);

		// The flag is set here as well because setSettings returns early on a null config without
		// reopening the gate.
		this.initialized = true;

		// This is needed for the null-config case, where setSettings skipped its own refresh.
		this.updateControlsState();

		// dirty only acts while the state is NORMAL, so this state must be set before any edits
		// are recorded.
		this.setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));

		// Paired with the unregister call in dispose.
		DataDispatcher.getInstance().registerResponseListener(this);

	}

	/**
	 * Shared handler for every checkbox. It re-evaluates which controls are enabled before marking
	 * dirty, so enablement matches the click. Any exception is shown to the user instead of
	 * leaving the Swing listener.
	 */
	private void updateControlsStateAndDirty() {

		try {

			this.updateControlsState();
			this.dirty();

		} catch (Exception ex) {

			this.context.get(IUIMessageHandler.class).showException(ex);

		}

	}

	/**
	 * The master checkbox enables the spinner and the error and trace checkboxes. The trace
	 * checkbox also enables the sender field, the subject checkbox and the message-body checkbox.
	 * The subject text also needs the subject checkbox, and the MSH label also needs the
	 * message-body checkbox. For example, master on and trace off leaves the sender field
	 * disabled. Only enablement changes here; selections and text keep their values.
	 */
	private void updateControlsState() {

		boolean enable = this.wndCheckBoxEnableDiagnostics.isSelected();
		boolean enableStoreSender = this.wndCheckBoxStoreTrace.isSelected();
		boolean enableMessageSubject = this.wndCheckBoxMessageSubject.isSelected();

		boolean enableMessageMustContainMSHWord = this.wndCheckBoxPersistMessages.isSelected();

		this.wndSpinnerHourOld.setEnabled(enable);
		this.wndCheckBoxStoreErrors.setEnabled(enable);
		this.wndCheckBoxStoreTrace.setEnabled(enable);
		this.wndTextFieldMessageSenderForTrace.setEnabled(enable && enableStoreSender);
		this.wndCheckBoxMessageSubject.setEnabled(enable && enableStoreSender);
		this.wndTextFieldMessageSubject.setEnabled(enable && enableStoreSender && enableMessageSubject);
		this.wndCheckBoxPersistMessages.setEnabled(enable && enableStoreSender);
		this.wndLabelMSHWordInSubject.setEnabled(enable && enableStoreSender && enableMessageMustContainMSHWord);

	}

	@Override
	public void dispose() {

		// Removes the registration made in the constructor before the base class disposes.
		DataDispatcher.getInstance().unregisterResponseListener(this);

		super.dispose();

	}

	@Override
	public String getTitle() {
		return ("Diagnostic Logging");
	}

	@Override
	public void apply() {

		if (Objects.isNull(this.config)) {
			return;
		}

		this.config.setDiagnosticsEnabled(this.wndCheckBoxEnableDiagnostics.isSelected());
		// The cast matches the Integer-valued SpinnerNumberModel built in the constructor.
		this.config.setLogsOld((Integer) this.wndSpinnerHourOld.getValue());
		this.config.setStoreOnlyErrors(this.wndCheckBoxStoreErrors.isSelected());
		this.config.setFilterBySenderEmail(this.wndCheckBoxStoreTrace.isSelected());
		this.config.setFilterSenderEmail(this.wndTextFieldMessageSenderForTrace.getText());
		this.config.setFilterBySubjectWord(this.wndCheckBoxMessageSubject.isSelected());
		this.config.setFilterSubjectWord(this.wndTextFieldMessageSubject.getText());
		this.config.setDumpMessagesEnabled(this.wndCheckBoxPersistMessages.isSelected());

	}

	/**
	 * Returns without effect while settings are loading, before construction finishes, or when the
	 * panel state is not NORMAL. Otherwise it announces a change for this server descriptor and
	 * then writes the controls into the config, so the config reflects the latest edit.
	 */
	protected void dirty() throws Exception {

		if (!this.initialized) {
			return;
		}

		if (this.getContentPanelInfo().getState() != ContentPanelState.NORMAL) {
			return;
		}

		CommandsDispatcher.getInstance().sendCommand(new CmdDirty(this.serverDesc));

		this.apply();

	}

	/**
	 * One instance is attached to each text field, and every kind of document change counts as an
	 * edit. An exception is shown only when both the context and its message handler exist;
	 * otherwise it is dropped.
	 */
	private final class TextFieldListener implements DocumentListener {

		@Override
		public void removeUpdate(DocumentEvent event) {

			try {

				dirty();

			} catch (Exception ex) {

				if (context != null) {
					final IUIMessageHandler ui = context.get(IUIMessageHandler.class);
					if (ui != null) {
						ui.showException(ex);
					}
				}

			}

		}

		@Override
		public void insertUpdate(DocumentEvent event) {

			try {

				dirty();

			} catch (Exception ex) {

				if (context != null) {
					final IUIMessageHandler ui = context.get(IUIMessageHandler.class);
					if (ui != null) {
						ui.showException(ex);
					}
				}

			}

		}

		@Override
		public void changedUpdate(DocumentEvent event) {

			try {

				dirty();

			} catch (Exception ex) {

				if (context != null) {
					final IUIMessageHandler ui = context.get(IUIMessageHandler.class);
					if (ui != null) {
						ui.showException(ex);
					}
				}

			}

		}

	}

	public DiagnosticLogsConfig getSettings() {
		// When no config is set, a default one is built and kept as the panel's config, so later
		// edits also go into it.
		this.config = Optional.ofNullable(this.config).orElse(DiagnosticLogsConfig.builder().build());
		try {
			// Writes the current controls into the config before returning it. A failure here is
			// shown to the user rather than thrown.
			this.apply();
		} catch (Exception ex) {
			this.context.get(IUIMessageHandler.class).showException(ex);
		}
		return this.config;
	}

	/**
	 * A null argument clears the stored config and leaves the controls unchanged, and apply then
	 * does nothing until getSettings supplies a config.
	 */
	public void setSettings(DiagnosticLogsConfig config) {

		this.config = config;

		if (Objects.isNull(this.config)) {
			return;
		}

		// Closes the dirty gate so the spinner and document events fired by the setters below are
		// not treated as user edits.
		this.initialized = false;

		// setSelected fires no action events, so the checkbox listeners do not run while these
		// values are loaded.
		this.wndCheckBoxEnableDiagnostics.setSelected(config.isDiagnosticsEnabled());
		this.wndSpinnerHourOld.setValue(config.getLogsOld());
		this.wndCheckBoxStoreErrors.setSelected(config.isStoreOnlyErrors());
		this.wndCheckBoxStoreTrace.setSelected(config.isFilterBySenderEmail());
		this.wndTextFieldMessageSenderForTrace.setText(config.getFilterSenderEmail());
		this.wndCheckBoxMessageSubject.setSelected(config.isFilterBySubjectWord());
		this.wndTextFieldMessageSubject.setText(config.getFilterSubjectWord());
		this.wndCheckBoxPersistMessages.setSelected(config.isDumpMessagesEnabled());

		// Enablement is refreshed here so later calls match the loaded values as well.
		this.updateControlsState();

		this.initialized = true;

	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.DIAGNOSTIC_LOGGING_PANEL;
	}

}
