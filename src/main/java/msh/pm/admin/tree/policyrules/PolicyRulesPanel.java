/*
 * Swing panel that edits one policy rules group: a table of rules, a toolbar, a drop-down actions
 * menu, a right-click context menu, and two radio pairs that decide what happens after the group
 * runs. A group is loaded through setRulesGroupCollection, which fills the table model and sets
 * the radios from the group's NextActionDesc. Add, clone and edit all go through openRuleWizard,
 * which fills a multi-page wizard and writes the page results back onto the given rule only when
 * the dialog ends with OK. Radio clicks and table model changes send CmdDirty for serverDesc and
 * then run the optional onChangeCallback. Each selection change re-runs updateControlsState, and
 * listener errors are reported through the context's IUIMessageHandler.
 */
package msh.pm.admin.tree.policyrules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serial;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.MatteBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import lombok.Setter;
import lombok.SneakyThrows;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.ComparisonType;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.Rule;
import msh.app.lib.SizeUnit;
import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.desc.AttachCompressActionDesc;
import msh.app.lib.action.desc.AttachRemoveNameActionDesc;
import msh.app.lib.action.desc.AttachRemoveSizeActionDesc;
import msh.app.lib.action.desc.AttachRemoveTypeActionDesc;
import msh.app.lib.action.desc.AttachSaveActionDesc;
import msh.app.lib.action.desc.AttachStripActionDesc;
import msh.app.lib.action.desc.BlockMessageActionDesc;
import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.action.desc.HeaderRemoveActionDesc;
import msh.app.lib.action.desc.HeaderReplaceActionDesc;
import msh.app.lib.action.desc.MoveAllRecipientsToBccActionDesc;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.desc.NextActionDesc;
import msh.app.lib.action.desc.RecipientAddActionDesc;
import msh.app.lib.action.desc.RecipientRemoveActionDesc;
import msh.app.lib.action.desc.RunExecActionDesc;
import msh.app.lib.action.desc.SubjectModifyActionDesc;
import msh.app.lib.action.desc.SubjectRewriteActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.desc.AttachNameReqDesc;
import msh.app.lib.req.desc.AttachSizeReqDesc;
import msh.app.lib.req.desc.AttachTypeReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnRecipientReqDesc;
import msh.app.lib.req.desc.MessageCountBasedOnSenderReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageRecipientsCountReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageSizeReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.wizard.DlgRuleWizard;
import msh.app.lib.ui.wizard.OnlineHelpUrlsConditionsPack;
import msh.app.lib.ui.wizard.WizardPageActions;
import msh.app.lib.ui.wizard.WizardPageName;
import msh.app.lib.ui.wizard.WizardPageNext;
import msh.app.lib.ui.wizard.WizardPageReq;
import msh.app.lib.ui.wizard.scheduler.WizardPageScheduler;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.WaitCursor;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgDemoMode;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;

/**
 * Holds no rule data of its own: the rules and the group's next-action flags live in the table
 * model, and the widgets only mirror or edit them.
 */
public class PolicyRulesPanel extends AbstractContentPanel {
	/**
	 * Label for the single-rule toggle item, picked from the selected rule's active flag: an
	 * active rule shows DISABLE, an inactive one shows ENABLE.
	 */
	public static final String ENABLE = "Enable";
	public static final String DISABLE = "Disable";

	@Serial
	private static final long serialVersionUID = -4597114861704818609L;

	/**
	 * Service lookup used by the listeners to get IUIEnvContext (main frame, app name) and
	 * IUIMessageHandler (error display); transient keeps it out of Java serialization of the
	 * panel.
	 */
	private final transient IContext context;
	/**
	 * Makes the two "at least one rule applied" radios mutually exclusive; buttonGroup1 does the
	 * same for the "no rules applied" pair.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup buttonGroup1 = new ButtonGroup();
	private PolicyRulesTable wndTable;
	private JButton wndButtonMoveDown;
	private JButton wndButtonMoveUp;
	private JButton wndButtonActions;
	private JButton wndButtonAddNew;
	/**
	 * Shared popup opened under the Actions button; its items are kept in fields so
	 * updateControlsState can enable them and rename the toggle item.
	 */
	private JPopupMenu wndPopupMenuActions = new JPopupMenu();
	private JMenuItem wndMenuItemEdit;
	private JMenuItem wndMenuItemClone;
	private JMenuItem wndMenuItemRemove;
	private JMenuItem wndMenuItemEnableDisable;
	private JMenuItem wndMenuItemEnableAll;
	private JMenuItem wndMenuItemDisableAll;
	/**
	 * Passed into every CmdDirty this panel sends, so the dirty mark applies to this server.
	 */
	private IServerDesc serverDesc;
	/**
	 * In each pair, the "go to next" radio being selected means the matching NextActionDesc flag
	 * is true; the "stop processing" radio means it is false.
	 */
	private JRadioButton wndRadioGoNextIfNotApplied;
	private JRadioButton wndRadioGoNextIfApplied;
	private JRadioButton wndRadioStopProcessingIfNotApplied;
	private JRadioButton wndRadioStopProcessingIfApplied;
	/**
	 * Read by the add and clone listeners; a null license or a null license type is handled the
	 * same way as a DEMO license.
	 */
	@Setter
	private ILicense license;
	/**
	 * Optional hook run after a radio change or a handled table change; when it is null it is
	 * skipped.
	 */
	@Setter
	private Runnable onChangeCallback;

	/**
	 * Builds all widgets and wires their listeners. updateControlsState runs last because it
	 * touches the menu items and move buttons, which must already exist.
	 */
	public PolicyRulesPanel(IContext context, IServerDesc serverDesc) {
		this.context = context;
		this.serverDesc = serverDesc;

		setLayout(new BorderLayout(0, 0));

		// The bottom strip has a fixed preferred height of 90 pixels for the two labelled radio
		// pairs.
		JPanel panelBottom = new JPanel();
		panelBottom.setPreferredSize(new Dimension(10, 90));
		add(panelBottom, BorderLayout.SOUTH);

		// Each radio gets its own RadioActionListener, but every instance writes both flags from
		// both pairs, so it does not matter which radio fires.
		wndRadioGoNextIfApplied = new JRadioButton("go to next rules group");
		wndRadioGoNextIfApplied.addActionListener(new RadioActionListener());
		buttonGroup.add(wndRadioGoNextIfApplied);

		JLabel labelIfAtLeastOneRuleApplied = new JLabel("If at least one rule is applied:");

		wndRadioStopProcessingIfApplied = new JRadioButton("stop processing more rules");
		wndRadioStopProcessingIfApplied.addActionListener(new RadioActionListener());
		buttonGroup.add(wndRadioStopProcessingIfApplied);

		JLabel labelIfNoneOfRulesApplied = new JLabel("If no rules are applied:");

		wndRadioGoNextIfNotApplied = new JRadioButton("go to next rules group");
		wndRadioGoNextIfNotApplied.addActionListener(new RadioActionListener());
		buttonGroup1.add(wndRadioGoNextIfNotApplied);

		wndRadioStopProcessingIfNotApplied = new JRadioButton("stop processing more rules");
		wndRadioStopProcessingIfNotApplied.addActionListener(new RadioActionListener());
		buttonGroup1.add(wndRadioStopProcessingIfNotApplied);

		// Lays out two columns, "applied" on the left and "not applied" on the right, with each
		// radio indented 12 pixels under its label and an 18 pixel gap between the columns.
		GroupLayout glPanelBottom = new GroupLayout(panelBottom);
		glPanelBottom.setHorizontalGroup(
				glPanelBottom.createParallelGroup(Alignment.LEADING)
						.addGroup(glPanelBottom.createSequentialGroup()
								.addContainerGap()
								.addGroup(glPanelBottom.createParallelGroup(Alignment.LEADING)
										.addComponent(labelIfAtLeastOneRuleApplied)
										.addGroup(glPanelBottom.createSequentialGroup()
												.addGap(12)
												.addGroup(glPanelBottom.createParallelGroup(Alignment.LEADING)
														.addComponent(wndRadioStopProcessingIfApplied)
														.addComponent(wndRadioGoNextIfApplied))))
								.addGap(18)
								.addGroup(glPanelBottom.createParallelGroup(Alignment.LEADING)
										.addComponent(labelIfNoneOfRulesApplied)
										.addGroup(glPanelBottom.createSequentialGroup()
												.addGap(12)
												.addComponent(wndRadioGoNextIfNotApplied))
										.addGroup(glPanelBottom.createSequentialGroup()
												.addGap(12)
												.addComponent(wndRadioStopProcessingIfNotApplied)))
								.addGap(110))
		);
		// Stacks label, go-next radio and stop radio in each column, aligned at the bottom, with
		// at least 15 pixels of space under them.
		glPanelBottom.setVerticalGroup(
				glPanelBottom.createParallelGroup(Alignment.LEADING)
						.addGroup(glPanelBottom.createSequentialGroup()
								.addContainerGap()
								.addGroup(glPanelBottom.createParallelGroup(Alignment.TRAILING)
										.addGroup(glPanelBottom.createSequentialGroup()
												.addComponent(labelIfNoneOfRulesApplied)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(wndRadioGoNextIfNotApplied)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(wndRadioStopProcessingIfNotApplied))
										.addGroup(glPanelBottom.createSequentialGroup()
												.addComponent(labelIfAtLeastOneRuleApplied)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(wndRadioGoNextIfApplied)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(wndRadioStopProcessingIfApplied)))
								.addContainerGap(15, Short.MAX_VALUE))
		);
		panelBottom.setLayout(glPanelBottom);

		// The center area holds the toolbar at the top and the scrolling table under it.
		JPanel panel1 = new JPanel();
		add(panel1, BorderLayout.CENTER);
		panel1.setLayout(new BorderLayout(0, 0));

		JPanel panel2 = new JPanel();
		// The cast works because a new JPanel uses FlowLayout by default; the toolbar is
		// left-aligned with 10 pixel vertical spacing.
		FlowLayout flowLayout = (FlowLayout) panel2.getLayout();
		flowLayout.setVgap(10);
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel1.add(panel2, BorderLayout.NORTH);

		wndButtonAddNew = new JButton("Add Rule...");
		wndButtonAddNew.addActionListener(new ButtonAddNewActionListener());
		panel2.add(wndButtonAddNew);

		wndButtonActions = new JButton("Actions");
		wndButtonActions.setIcon(MshIcon.ARROW_DOWN_MENU);
		wndButtonActions.addActionListener(new ButtonActionsActionListener());
		panel2.add(wndButtonActions);

		wndButtonMoveUp = new JButton("Move Up");
		// true makes the listener move the selected rule one row up; false, below, moves it one
		// row down.
		wndButtonMoveUp.addActionListener(new ButtonMoveUpDownActionListener(true));
		panel2.add(wndButtonMoveUp);

		wndButtonMoveDown = new JButton("Move Down");
		wndButtonMoveDown.addActionListener(new ButtonMoveUpDownActionListener(false));
		panel2.add(wndButtonMoveDown);

		// A gray line above and below the table, with no side borders. The small preferred size
		// keeps the table's full height from inflating the panel, and the CENTER slot stretches
		// the scroll pane to fill the space.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new MatteBorder(1, 0, 1, 0, Color.GRAY));
		scrollPane.setPreferredSize(new Dimension(10, 10));
		panel1.add(scrollPane, BorderLayout.CENTER);

		wndTable = new PolicyRulesTable();
		scrollPane.setViewportView(wndTable);
		// Re-evaluates the buttons and menu items on each selection change; failures are shown to
		// the user so they do not leave the Swing listener unhandled.
		wndTable.getSelectionModel().addListSelectionListener(e -> {
			try {
				updateControlsState();
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		});

		// Model changes made through the panel's actions are reported here and turned into dirty
		// and refresh commands.
		wndTable.getTableModel().addTableModelListener(new TableListener());
		// Handles double-click editing and the right-click context menu for the table.
		wndTable.addMouseListener(new MouseAutoTableAction());

		// Edit, Clone, Remove and the toggle item need a selected rule, so updateControlsState
		// enables them; Remove All, Enable All and Disable All are always enabled.
		wndMenuItemEdit = new JMenuItem("Edit...");
		wndMenuItemEdit.addActionListener(new ButtonEditActionListener());
		wndPopupMenuActions.add(wndMenuItemEdit);

		wndMenuItemClone = new JMenuItem("Clone...");
		wndMenuItemClone.addActionListener(new ButtonCloneActionListener());
		wndPopupMenuActions.add(wndMenuItemClone);

		wndPopupMenuActions.add(new JSeparator());

		wndMenuItemRemove = new JMenuItem("Remove");
		wndMenuItemRemove.addActionListener(new ButtonRemoveActionListener());
		wndPopupMenuActions.add(wndMenuItemRemove);

		// Kept local because it is never enabled or disabled after creation.
		JMenuItem wndMenuItemRemoveAll = new JMenuItem("Remove All");
		wndMenuItemRemoveAll.addActionListener(new ButtonRemoveAllActionListener());
		wndPopupMenuActions.add(wndMenuItemRemoveAll);

		wndPopupMenuActions.add(new JSeparator());

		wndMenuItemEnableDisable = new JMenuItem("Enable/Disable");
		wndMenuItemEnableDisable.addActionListener(new ButtonEnableDisableActionListener());
		wndPopupMenuActions.add(wndMenuItemEnableDisable);

		wndMenuItemEnableAll = new JMenuItem("Enable All");
		wndMenuItemEnableAll.addActionListener(new ButtonEnableDisableAllActionListener(true));
		wndPopupMenuActions.add(wndMenuItemEnableAll);

		wndMenuItemDisableAll = new JMenuItem("Disable All");
		wndMenuItemDisableAll.addActionListener(new ButtonEnableDisableAllActionListener(false));
		wndPopupMenuActions.add(wndMenuItemDisableAll);

		// Run once with nothing selected: enableEdit is false, so Edit, Clone, Remove, the toggle
		// item and both move buttons start disabled.
		updateControlsState();
	}

	/**
	 * Maps the conditions wizard page and each condition type to its help page. A fresh pack is
	 * built for each call, and it is passed to both the Conditions and the Exceptions page, so
	 * entries that appear on only one page are harmless.
	 */
	private static OnlineHelpUrlsConditionsPack getOnlineHelpUrlsConditionsPack() {
		OnlineHelpUrlsConditionsPack pack = new OnlineHelpUrlsConditionsPack();
		pack.put(WizardPageReq.class, OnlineHelpUrl.POLICY_RULES_WIZARD_CONDITIONS);
		pack.put(AllMessagesReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_ALL_MESSAGES);
		pack.put(MessageDirectionReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_DIRECTION);
		pack.put(MessageTypeReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_TYPE);
		pack.put(MessageSenderReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_SENDER);
		pack.put(MessageRecipientReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_RECIPIENT);
		pack.put(MessageRecipientsCountReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_RECIPIENTS_COUNT);
		pack.put(MessageHeaderReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_HEADER);
		pack.put(MessageSizeReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_SIZE);
		pack.put(MessageKeywordSearchingReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_SUBJECT_OR_BODY_CONTAINS);
		pack.put(MessageCountBasedOnSenderReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_COUNTING_BASED_ON_SENDER);
		pack.put(MessageCountBasedOnRecipientReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_MESSAGE_COUNTING_BASED_ON_RECIPIENT);

		pack.put(AttachNameReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENT_NAME);
		pack.put(AttachTypeReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENT_TYPE);
		pack.put(AttachSizeReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENT_SIZE);
		pack.put(AttachCountReqDesc.class, OnlineHelpUrl.POLICY_RULES_CONDITION_ATTACHMENTS_COUNT);
		return pack;
	}

	/**
	 * The title follows the loaded group's name; after clearRulesGroupCollection it shows the name
	 * of the empty placeholder group.
	 */
	@Override
	public String getTitle() {
		return "Policy Rules: %s".formatted(wndTable.getTableModel().getRulesGroupCollection().getActionName());
	}

	/**
	 * Edit-style controls need at least one selected row. The move buttons also check the first
	 * selected index against both ends of the table.
	 */
	private void updateControlsState() {
		boolean enableEdit = wndTable.getSelectedRowCount() > 0;

		int selectedRow = wndTable.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected; the null check skips renaming the
		// toggle item when no item comes back.
		IActionDesc at = wndTable.getTableModel().getItem(selectedRow);
		if (at != null) {
			// The item always offers the opposite of the rule's current state, so an active rule
			// shows DISABLE.
			String buttonText = at.isActive() ? DISABLE : ENABLE;
			wndMenuItemEnableDisable.setText(buttonText);
		}
		setEnabledMenuItemEdit(enableEdit);
		setMenuItemRemoveEnable(enableEdit);
		setEnabledMenuItemEnableDisable(enableEdit);
		setEnabledMenuItemClone(enableEdit);

		// With 3 rows and row 2 selected, Move Up is enabled (2 != 0) and Move Down is disabled (2
		// == 3 - 1). With no selection both are disabled, because enableEdit is false.
		boolean enableButtonUp = selectedRow != 0 && enableEdit;
		setButtonMoveUpEnable(enableButtonUp);
		boolean enableButtonDown = selectedRow != wndTable.getRowCount() - 1 && enableEdit;
		setButtonMoveDownEnable(enableButtonDown);
	}

	private void setEnabledMenuItemClone(boolean value) {
		wndMenuItemClone.setEnabled(value);
	}

	private void setEnabledMenuItemEdit(boolean value) {
		wndMenuItemEdit.setEnabled(value);
	}

	private void setEnabledMenuItemEnableDisable(boolean enableButtonEdit) {
		wndMenuItemEnableDisable.setEnabled(enableButtonEdit);
	}

	private void setButtonMoveUpEnable(boolean value) {
		wndButtonMoveUp.setEnabled(value);
	}

	private void setButtonMoveDownEnable(boolean value) {
		wndButtonMoveDown.setEnabled(value);
	}

	private void setMenuItemRemoveEnable(boolean value) {
		wndMenuItemRemove.setEnabled(value);
	}

	/**
	 * Selects row 0 and drops any other selection; an empty table is left as it is.
	 */
	public void selectFirstRule() {
		if (wndTable.getRowCount() > 0) {
			wndTable.changeSelection(0, 0, false, false);
		}
	}

	/**
	 * Swaps in the shared empty group; the radios keep whatever state they last had.
	 */
	public void clearRulesGroupCollection() {
		wndTable.getTableModel().setRulesGroupCollection(PolicyRulesTableModel.EMPTY_GROUP_COLLECTION);
	}

	/**
	 * The model is replaced first, and TableListener ignores that replacement event, so loading a
	 * group does not mark it dirty. setSelected on the radios does not fire their ActionListeners,
	 * so syncing them does not mark it dirty either.
	 */
	public void setRulesGroupCollection(IPolicyRulesGroup group) {
		wndTable.getTableModel().setRulesGroupCollection(group);
		NextActionDesc nextAction = group.getNextAction();
		if (nextAction.isIfApplied()) {
			wndRadioGoNextIfApplied.setSelected(true);
		} else {
			wndRadioStopProcessingIfApplied.setSelected(true);
		}

		if (nextAction.isIfNotApplied()) {
			wndRadioGoNextIfNotApplied.setSelected(true);
		} else {
			wndRadioStopProcessingIfNotApplied.setSelected(true);
		}
	}

	/**
	 * The bounds check covers no selection (-1) and a stale index. The item is cast to Rule, so
	 * every row in the model must hold a Rule.
	 */
	private void editRule() throws CloneNotSupportedException {
		int row = wndTable.getSelectedRow();
		if (row < 0 || row >= wndTable.getRowCount()) {
			return;
		}

		Rule rule = (Rule) wndTable.getTableModel().getItem(row);
		// On OK the wizard returns the same rule instance, updated in place; on cancel it returns
		// null and nothing changes in the table.
		Rule result = openRuleWizard(rule, true);
		if (result == null) {
			return;
		}

		// Storing the rule and firing a single-row update repaints that row and notifies
		// TableListener.
		wndTable.getTableModel().setItem(row, result);
		wndTable.getTableModel().fireTableRowsUpdated(row, row);
	}

	/**
	 * The actions, conditions, exceptions, next-action and name pages are filled from a clone of
	 * the rule. The scheduler page gets the rule's own scheduler. After OK, every page result is
	 * copied back onto the rule that was passed in, and that rule is returned; otherwise the
	 * result is null.
	 */
	private Rule openRuleWizard(final Rule rule, boolean edit) throws CloneNotSupportedException {
		IUIEnvContext env = context.get(IUIEnvContext.class);
		Rule clone = rule.clone();
		DlgRuleWizard wizard = new DlgRuleWizard(context, env.getMainFrame());
		// Callers that pass edit as true get "Edit Rule - [name]"; clone also passes true, so its
		// title shows the "Clone of ..." name.
		wizard.setTitle(edit ? "Edit Rule - [" + rule.getActionName() + ']' : "Add Rule");
		WizardPageActions actions = new WizardPageActions(context, "Actions");
		actions.setDescription("Define actions.");
		// The Actions page works on the clone's action collection; the original rule only receives
		// the page's collection after OK.
		actions.setCollection(clone.getActions());
		// Each menu position adds a prototype action the user can add, and separators split them
		// into groups: blocking, subject, recipients, attachments, headers, forwarding and new
		// message, then external execution.
		actions.addActionDescMenuPosition(new BlockMessageActionDesc(MilterHandlerStatus.DISCARD));
		actions.addSeparatorMenuPosition();
		actions.addActionDescMenuPosition(new SubjectModifyActionDesc());
		actions.addActionDescMenuPosition(new SubjectRewriteActionDesc());
		actions.addSeparatorMenuPosition();
		actions.addActionDescMenuPosition(new RecipientAddActionDesc());
		actions.addActionDescMenuPosition(RecipientRemoveActionDesc.builder().build());
		actions.addActionDescMenuPosition(new MoveAllRecipientsToBccActionDesc());
		actions.addSeparatorMenuPosition();

		// These seven attachment actions appear together under an "Attachments" submenu instead of
		// as top-level entries.
		IActionDescCollection attachmentsActionsCol = new ActionDescCollection();
		attachmentsActionsCol.add(new AttachAddActionDesc());
		attachmentsActionsCol.add(new AttachRemoveNameActionDesc());
		attachmentsActionsCol.add(new AttachRemoveTypeActionDesc());
		// Prototype values: remove attachments greater than 100 KB, and compress attachments over
		// 100 KB into the listed archive patterns with an empty last argument.
		attachmentsActionsCol.add(new AttachRemoveSizeActionDesc(100L, SizeUnit.KB, ComparisonType.GT));
		attachmentsActionsCol.add(new AttachCompressActionDesc(100L, SizeUnit.KB, "*.zip;*.tar.gz;*.bz2", ""));
		attachmentsActionsCol.add(new AttachSaveActionDesc());
		attachmentsActionsCol.add(new AttachStripActionDesc());
		actions.addActionDescCollectionMenuPosition("Attachments", attachmentsActionsCol);
		actions.addSeparatorMenuPosition();

		actions.addActionDescMenuPosition(new HeaderAddActionDesc());
		actions.addActionDescMenuPosition(new HeaderReplaceActionDesc());
		actions.addActionDescMenuPosition(new HeaderRemoveActionDesc());
		actions.addSeparatorMenuPosition();

		actions.addActionDescMenuPosition(new ForwardMessageActionDesc());
		actions.addActionDescMenuPosition(new NewMessageActionDesc());
		actions.addSeparatorMenuPosition();

		actions.addActionDescMenuPosition(new RunExecActionDesc());

		wizard.addPage(actions);

		// Conditions: the clone's requirements decide when the actions run. This page also offers
		// the all-messages condition and the "Message Counting" submenu.
		WizardPageReq pageConditions = new WizardPageReq(context, "Conditions", "Execute actions when", "condition",
				getOnlineHelpUrlsConditionsPack());
		pageConditions.setReqCollection(clone.getConditions());
		// The same condition prototypes are offered on both pages, except that all-messages and
		// message counting are only on the Conditions page.
		pageConditions.addReqDescMenuPosition(new AllMessagesReqDesc());

		pageConditions.addReqDescMenuPosition(new MessageDirectionReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageTypeReqDesc());

		pageConditions.addSeparatorMenuPosition();

		pageConditions.addReqDescMenuPosition(new MessageSenderReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageRecipientReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageRecipientsCountReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageHeaderReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageSizeReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageKeywordSearchingReqDesc());

		pageConditions.addReqDescCollectionMenuPosition("Message Counting", createMessageCountingRequirements());

		pageConditions.addSeparatorMenuPosition();

		pageConditions.addReqDescMenuPosition(new AttachNameReqDesc());
		pageConditions.addReqDescMenuPosition(new AttachTypeReqDesc());
		// The attachment-size prototype starts as: any attachment greater than or equal to 100 KB.
		pageConditions.addReqDescMenuPosition(new AttachSizeReqDesc(AnyOrAllType.ANY, 100L, SizeUnit.KB, ComparisonType.GE));
		pageConditions.addReqDescMenuPosition(new AttachCountReqDesc());
		wizard.addPage(pageConditions);

		// Exceptions: a matching requirement here stops the actions. The page is marked advanced,
		// as is the next-action page.
		WizardPageReq pageExceptions = new WizardPageReq(context, "Exceptions", "Don't execute actions when", "exception", getOnlineHelpUrlsConditionsPack());
		pageExceptions.setAdvanced(true);
		pageExceptions.setReqCollection(clone.getExceptions());

		pageExceptions.addReqDescMenuPosition(new MessageDirectionReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageTypeReqDesc());

		pageExceptions.addSeparatorMenuPosition();

		pageExceptions.addReqDescMenuPosition(new MessageSenderReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageRecipientReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageRecipientsCountReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageHeaderReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageSizeReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageKeywordSearchingReqDesc());

		pageExceptions.addSeparatorMenuPosition();

		pageExceptions.addReqDescMenuPosition(new AttachNameReqDesc());
		pageExceptions.addReqDescMenuPosition(new AttachTypeReqDesc());
		pageExceptions.addReqDescMenuPosition(new AttachSizeReqDesc(AnyOrAllType.ANY, 100L, SizeUnit.KB, ComparisonType.GE));
		pageExceptions.addReqDescMenuPosition(new AttachCountReqDesc());
		wizard.addPage(pageExceptions);

		// The scheduler page is filled from the rule passed in, not from the clone.
		WizardPageScheduler schedulerPage = new WizardPageScheduler(context, OnlineHelpUrl.POLICY_RULES_WIZARD_SCHEDULER);
		schedulerPage.setScheduler(rule.getScheduler());
		wizard.addPage(schedulerPage);

		WizardPageNext pageNext = new WizardPageNext(context, OnlineHelpUrl.POLICY_RULES_WIZARD_NEXT);
		pageNext.setAdvanced(true);
		// The next-action page edits the clone's own NextActionDesc, separate from the group-level
		// flags set by the radios.
		pageNext.setNextRule(clone.getNextAction());
		wizard.addPage(pageNext);

		WizardPageName pageName = new WizardPageName(context, OnlineHelpUrl.POLICY_RULES_WIZARD_NAME);
		pageName.setRuleName(clone.getActionName());
		pageName.setRuleDescription(clone.getActionDescription());
		pageName.setRuleActive(clone.isActive());
		wizard.addPage(pageName);

		// Any dialog result other than OK returns null before any setter below runs.
		if (wizard.showDialog() != DialogResult.OK) {
			return null;
		}

		// Write back every page's result, including the scheduler, onto the rule that was passed
		// in.
		rule.setActions(actions.getCollection());
		rule.setConditions(pageConditions.getRequirementsCollection());
		rule.setExceptions(pageExceptions.getRequirementsCollection());

		rule.setNextAction(pageNext.getNextRule());
		rule.setActionName(pageName.getRuleName());
		rule.setActionDescription(pageName.getRuleDescription());
		rule.setActive(pageName.isRuleActive());
		rule.setScheduler(schedulerPage.getScheduler());
		return rule;
	}

	/**
	 * Builds the two counting conditions, based on sender and on recipient, that sit under the
	 * "Message Counting" submenu of the Conditions page.
	 */
	private IReqDescCollection createMessageCountingRequirements() {
		ReqDescCollection collection = new ReqDescCollection();
		collection.add(new MessageCountBasedOnSenderReqDesc());
		collection.add(new MessageCountBasedOnRecipientReqDesc());
		return collection;
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.POLICY_RULES_GROUPS_PANEL;
	}

	/**
	 * Mouse handling for the table: a double-click edits the row, and a popup trigger selects the
	 * row under the pointer and shows a context menu built for that row.
	 */
	private final class MouseAutoTableAction extends MouseAdapter {

		/**
		 * Built again for each popup so the enable states and the toggle label match the clicked
		 * row. row is -1 when the click is outside all rows.
		 */
		private JPopupMenu createContextMenu(int row) {
			boolean selected = row != -1;
			// With no clicked row the toggle item reads ENABLE but is disabled.
			String enableDisableText = ENABLE;
			if (selected) {
				IActionDesc at = wndTable.getTableModel().getItem(row);
				enableDisableText = at.isActive() ? DISABLE : ENABLE;
			}

			// With row -1 these are both true, but the move items below also need selected, so
			// both stay disabled.
			boolean enableButtonUp = row != 0;
			boolean enableButtonDown = row != wndTable.getRowCount() - 1;

			JPopupMenu popup = new JPopupMenu();

			JMenuItem mi = new JMenuItem("Add Rule...");
			mi.addActionListener(new ButtonAddNewActionListener());
			popup.add(mi);

			mi = new JMenuItem("Edit...");
			mi.addActionListener(new ButtonEditActionListener());
			mi.setEnabled(selected);
			popup.add(mi);

			mi = new JMenuItem("Clone...");
			mi.addActionListener(new ButtonCloneActionListener());
			mi.setEnabled(selected);
			popup.add(mi);

			popup.addSeparator();

			mi = new JMenuItem("Remove");
			mi.addActionListener(new ButtonRemoveActionListener());
			mi.setEnabled(selected);
			popup.add(mi);

			mi = new JMenuItem("Remove All");
			mi.addActionListener(new ButtonRemoveAllActionListener());
			popup.add(mi);

			popup.addSeparator();

			mi = new JMenuItem(enableDisableText);
			mi.addActionListener(new ButtonEnableDisableActionListener());
			mi.setEnabled(selected);
			popup.add(mi);

			mi = new JMenuItem("Enable All");
			mi.addActionListener(new ButtonEnableDisableAllActionListener(true));
			popup.add(mi);

			mi = new JMenuItem("Disable All");
			mi.addActionListener(new ButtonEnableDisableAllActionListener(false));
			popup.add(mi);

			popup.addSeparator();

			mi = new JMenuItem("Move Up");
			mi.addActionListener(new ButtonMoveUpDownActionListener(true));
			mi.setEnabled(selected && enableButtonUp);
			popup.add(mi);

			mi = new JMenuItem("Move Down");
			mi.addActionListener(new ButtonMoveUpDownActionListener(false));
			mi.setEnabled(selected && enableButtonDown);
			popup.add(mi);

			return popup;
		}

		/**
		 * Only double-clicks reach editRule. The wait cursor is shown just before it, and hide
		 * runs in finally for every click, including single clicks where show was never called.
		 */
		@Override
		public void mouseClicked(MouseEvent ev) {
			JTable source = (JTable) ev.getSource();
			try {
				if (ev.getClickCount() != 2) {
					return;
				}

				WaitCursor.show(source);
				editRule();
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			} finally {
				WaitCursor.hide();
			}
		}

		/**
		 * Some platforms report the popup trigger on press and others on release, so a triggering
		 * press is handled the same way as a release.
		 */
		@Override
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				mouseReleased(ev);
			}
		}

		/**
		 * The row under the pointer is selected before the menu is built, so Edit, Remove and the
		 * other items act on the clicked row through getSelectedRow. Clicking below the last row
		 * clears the selection.
		 */
		@Override
		public void mouseReleased(MouseEvent ev) {
			try {
				JTable table = (JTable) ev.getSource();
				int row = table.rowAtPoint(ev.getPoint());
				if (row >= 0 && row < table.getRowCount()) {
					table.setRowSelectionInterval(row, row);
				} else table.clearSelection();

				if (ev.isPopupTrigger()) {
					JPopupMenu popup = createContextMenu(row);
					popup.show(table, ev.getX(), ev.getY());
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Writes both group flags from the current radios each time, then marks the server dirty and
	 * runs the callback. Example: choosing "stop processing" under "If no rules are applied" sets
	 * ifNotApplied to false and leaves ifApplied as its radio shows.
	 */
	private final class RadioActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				// Next-action flags are stored on the group held by the table model, not on any
				// single rule.
				IActionDesc rulesGroupCollection = wndTable.getTableModel().getRulesGroupCollection();
				NextActionDesc nextAction = rulesGroupCollection.getNextAction();
				nextAction.setIfApplied(wndRadioGoNextIfApplied.isSelected());
				nextAction.setIfNotApplied(wndRadioGoNextIfNotApplied.isSelected());
				CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));
				if(Objects.nonNull(onChangeCallback)) {
					onChangeCallback.run();
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class TableListener implements TableModelListener {
		@Override
		@SneakyThrows
		public void tableChanged(TableModelEvent ev) {
			// Replacing the whole group is not a user edit
			if (ev.getSource() instanceof PolicyRulesTableModel.SetRulesGroupCollectionTableModelEvent)
				return;

			// Dirty goes first, then refresh, so anything refreshing can already see the unsaved
			// state.
			CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));
			CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());

			if(Objects.nonNull(onChangeCallback)) {
				onChangeCallback.run();
			}
		}

	}

	/**
	 * Moves the selected rule by removing it and inserting it one index up or down. The callers
	 * only enable this when the row is not already at that end, so the new index stays inside the
	 * table.
	 */
	private final class ButtonMoveUpDownActionListener implements ActionListener {
		private final boolean moveUp;

		public ButtonMoveUpDownActionListener(boolean moveUp) {
			this.moveUp = moveUp;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Example: rule at row 2 moved up is removed, selectedRow becomes 1, and the rule
				// is reinserted at index 1.
				int selectedRow = wndTable.getSelectedRow();
				IActionDesc item = wndTable.getTableModel().getItem(selectedRow);
				wndTable.getTableModel().removeItem(selectedRow);
				if (moveUp)
					selectedRow--;
				else
					selectedRow++;

				wndTable.getTableModel().addItem(selectedRow, item);
				// changeSelection is then called on the new index so the highlight goes to the
				// moved rule's row.
				wndTable.changeSelection(selectedRow, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Sets every rule's active flag to one value through setValueAt on column 0, so each change
	 * goes through the model's own update path.
	 */
	private final class ButtonEnableDisableAllActionListener implements ActionListener {
		private final boolean value;

		public ButtonEnableDisableAllActionListener(boolean value) {
			this.value = value;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// The row count is read on each pass; setting values does not add or remove rows.
				for (int index = 0; index < wndTable.getTableModel().getRowCount(); index++) {
					wndTable.getTableModel().setValueAt(value, index, 0);
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Flips the selected rule's active flag directly on the Rule object. The model is then told
	 * that all data changed so the table repaints.
	 */
	private final class ButtonEnableDisableActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				int row = wndTable.getSelectedRow();
				Rule rule = (Rule) wndTable.getTableModel().getItem(row);
				rule.setActive(!rule.isActive());
				// A full data change can drop the JTable selection, so the row is selected again
				// on the next line.
				wndTable.getTableModel().fireTableDataChanged();
				wndTable.changeSelection(row, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Asks for confirmation, removes the selected rule, then keeps the selection at the same
	 * index, moved back to the new last row if needed.
	 */
	private final class ButtonRemoveActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
						"Are you sure you want to remove selected rule?",
						env.getAppName(), JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION)
					return;

				int row = wndTable.getSelectedRow();
				wndTable.getTableModel().removeItem(row);

				// Example: with 3 rows, removing row 2 leaves 2 rows; 2 >= 2, so row 1 is
				// selected. Removing the only row gives -1.
				int newSelectedRow = (row >= wndTable.getRowCount()) ? (wndTable.getRowCount() - 1) : row;
				wndTable.changeSelection(newSelectedRow, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Asks for confirmation, then empties the group one row at a time.
	 */
	private final class ButtonRemoveAllActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
						"Are you sure you want to remove all rules?",
						env.getAppName(), JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION)
					return;

				// Removing from the highest index down keeps the indexes still to be visited
				// valid, because each removal only shifts rows above it.
				for (int row = wndTable.getTableModel().getRowCount() - 1; row >= 0; row--) {
					wndTable.getTableModel().removeItem(row);
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Copies the selected rule, renames it "Clone of <name>", and opens the wizard on the copy.
	 * The original row is not touched, and on OK the copy is appended at the end and selected.
	 */
	private final class ButtonCloneActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JMenuItem source = (JMenuItem) e.getSource();
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				// Without a license or license type, or with a DEMO license, the demo-mode dialog
				// is shown first and the clone still goes ahead after it closes.
				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if (noLicense || license.getLicenseType().equals(LicenseType.DEMO)) {
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}

				WaitCursor.show(source);
				int selectedRow = wndTable.getSelectedRow();
				Rule selectedRule = (Rule) wndTable.getTableModel().getItem(selectedRow);
				// The wizard writes its results into ruleClone, so the selected rule's data stays
				// as it was.
				Rule ruleClone = selectedRule.clone();
				ruleClone.setActionName(String.format("Clone of %s", selectedRule.getActionName()));
				Rule modifiedRule = openRuleWizard(ruleClone, true);
				// Cancelling the wizard returns early; the finally block still hides the wait
				// cursor.
				if (modifiedRule == null)
					return;

				wndTable.getTableModel().addItem(modifiedRule);
				wndTable.changeSelection(wndTable.getRowCount() - 1, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			} finally {
				WaitCursor.hide();
			}
		}
	}

	/**
	 * Same path as a double-click, but without the wait cursor.
	 */
	private final class ButtonEditActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				editRule();
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Opens the shared actions popup right under the button, using the button height as the y
	 * offset.
	 */
	private final class ButtonActionsActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				JButton button = (JButton) e.getSource();
				wndPopupMenuActions.show(button, 0, button.getHeight());
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Opens the wizard on a new rule named "Sample Rule Name" and appends the result as the last
	 * row, which is then selected.
	 */
	private final class ButtonAddNewActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				// As with cloning, a missing license or a DEMO license only shows the demo-mode
				// dialog before the wizard opens.
				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if (noLicense || license.getLicenseType().equals(LicenseType.DEMO)) {
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}

				// Passing false gives the wizard the "Add Rule" title.
				Rule rule = openRuleWizard(new Rule("Sample Rule Name"), false);
				if (rule == null)
					return;

				// Adding the rule changes the model, which reaches TableListener and marks the
				// server dirty.
				wndTable.getTableModel().addItem(rule);
				wndTable.changeSelection(wndTable.getRowCount() - 1, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}
}
