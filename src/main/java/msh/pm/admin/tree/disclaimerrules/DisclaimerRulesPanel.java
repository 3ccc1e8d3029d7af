/*
 * Shows and edits an ordered list of disclaimer rules held by the table model of a
 * DisclaimerRulesTable, with a rules-processing banner above it. Toolbar buttons, a shared actions
 * menu and a per-click context menu all route to the same inner listener classes, which change the
 * model and then reselect a row. Adding, cloning and editing go through openRuleWizard, which
 * fills the wizard pages from a clone of the rule and copies page results back into the rule only
 * when the dialog ends with OK. Every model change reaches TableListener, which sends dirty and
 * refresh commands for the server descriptor. setRulesGroupCollection must supply the rule
 * collection before getTitle or getDisclaimerRules read it.
 */
package msh.pm.admin.tree.disclaimerrules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.disclaimerrules.IDisclaimerRules;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.AttachArchiveContentReqDesc;
import msh.app.lib.req.desc.AttachCountReqDesc;
import msh.app.lib.req.desc.AttachEncryptedReqDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.settings.RuleType;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.app.lib.settings.disclaimerrules.DisclaimerRule;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.panel.content.rulesprocessing.RulesProcessingBanner;
import msh.app.lib.ui.wizard.DlgRuleWizard;
import msh.app.lib.ui.wizard.OnlineHelpUrlsConditionsPack;
import msh.app.lib.ui.wizard.WizardPageName;
import msh.app.lib.ui.wizard.WizardPageNext;
import msh.app.lib.ui.wizard.WizardPageReq;
import msh.app.lib.ui.wizard.WizardPageTemplate;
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

public class DisclaimerRulesPanel extends AbstractContentPanel {
	
	private static final long serialVersionUID = -4597114861704818609L;

	/**
	 * Source of the UI environment, the message handler used by every listener's catch block, and
	 * the optional RulesProcessingConfig for the banner.
	 */
	private final IContext context;

	private DisclaimerRulesTable wndTable;
	
	private JButton wndButtonMoveDown;
	
	private JButton wndButtonMoveUp;
	
	private JButton wndButtonActions;
	
	private JButton wndButtonAddNew;
	
	/**
	 * Built once in the constructor and opened by the Actions button; the right-click menu is
	 * instead rebuilt on each popup trigger by createContextMenu.
	 */
	private JPopupMenu wndPopupMenuActions = new JPopupMenu();

	private JMenuItem wndMenuItemEdit;
	
	private JMenuItem wndMenuItemClone;
	
	private JMenuItem wndMenuItemRemove;
	
	private JMenuItem wndMenuItemEnableDisable;

	private JMenuItem wndMenuItemEnableAll;

	private JMenuItem wndMenuItemDisableAll;
	
	/**
	 * Passed to each CmdDirty so that model changes mark this server's settings as modified.
	 */
	private IServerDesc serverDesc;
	
	private final RulesProcessingBanner wndPanelRulesProcessingBanner;
	
	/**
	 * Null, or a license without a type, is treated like a DEMO license: adding or cloning first
	 * shows the demo dialog.
	 */
	private ILicense license;

	public DisclaimerRulesPanel(IContext context, IServerDesc serverDesc) {
		this.context = context;
		this.serverDesc = serverDesc;
		
		setLayout(new BorderLayout(0, 0));
		
		// When the context holds no RulesProcessingConfig, the banner falls back to
		// RulesProcessingConfig.allEnabled().
		wndPanelRulesProcessingBanner = new RulesProcessingBanner(RuleType.DISCLAIMER, Optional
				.ofNullable(
						context.getAs(RulesProcessingConfig.class))
				.orElseGet(RulesProcessingConfig::allEnabled));
		add(wndPanelRulesProcessingBanner, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel();
		add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout(0, 0));

		JPanel toolbarPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) toolbarPanel.getLayout();
		flowLayout.setVgap(10);
		flowLayout.setAlignment(FlowLayout.LEFT);
		centerPanel.add(toolbarPanel, BorderLayout.NORTH);

		wndButtonAddNew = new JButton("Add Rule...");
		wndButtonAddNew.addActionListener(new ButtonAddNewActionListener());
		toolbarPanel.add(wndButtonAddNew);

		wndButtonActions = new JButton("Actions");
		wndButtonActions.setIcon(MshIcon.ARROW_DOWN_MENU);
		wndButtonActions.addActionListener(new ButtonActionsActionListener());
		toolbarPanel.add(wndButtonActions);

		wndButtonMoveUp = new JButton("Move Up");
		wndButtonMoveUp.addActionListener(new ButtonMoveUpDownActionListener(true));
		toolbarPanel.add(wndButtonMoveUp);

		wndButtonMoveDown = new JButton("Move Down");
		wndButtonMoveDown.addActionListener(new ButtonMoveUpDownActionListener(false));
		toolbarPanel.add(wndButtonMoveDown);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new MatteBorder(1, 0, 0, 0, (Color) new Color(128, 128, 128)));
		scrollPane.setPreferredSize(new Dimension(10, 10));
		centerPanel.add(scrollPane, BorderLayout.CENTER);

		wndTable = new DisclaimerRulesTable();
		scrollPane.setViewportView(wndTable);
		// Selection changes recompute which menu items and move buttons are enabled; errors go to
		// the message handler instead of escaping the Swing listener.
		wndTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				try {
					updateControlsState();
				} catch (Exception ex) {
					context.get(IUIMessageHandler.class).showException(ex);
				}
			}
		});

		// Every structural or value change in the model, including enable or disable toggles,
		// triggers the dirty and refresh commands.
		wndTable.getTableModel().addTableModelListener(new TableListener());
		wndTable.addMouseListener(new MouseAdapterExtension());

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

		// Runs once with no selection, so edit, clone, remove, enable/disable and both move
		// buttons start disabled.
		updateControlsState();
	}

	/**
	 * Builds a new map from the wizard page class and each condition descriptor class to its help
	 * topic. Both the conditions page and the exceptions page receive their own copy.
	 */
	private static OnlineHelpUrlsConditionsPack getOnlineHelpUrlsConditionsPack() {
		OnlineHelpUrlsConditionsPack pack = new OnlineHelpUrlsConditionsPack();
		pack.put(WizardPageReq.class, OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_CONDITIONS);
		pack.put(AttachArchiveContentReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ARCHIVE_CONTENT);
		pack.put(AttachEncryptedReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ATTACHMENT_ENCRYPTED);
		pack.put(ExternalScriptReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_EXTERNAL_SCRIPT);
		
		pack.put(AllMessagesReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ALL_MESSAGES);
		pack.put(MessageDirectionReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_DIRECTION);
		pack.put(MessageTypeReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_TYPE);
		pack.put(MessageSenderReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_SENDER);
		pack.put(MessageRecipientReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_RECIPIENT);
		pack.put(MessageHeaderReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_HEADER);
		pack.put(AttachCountReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_ATTACHMENTS_COUNT);
		pack.put(MessageKeywordSearchingReqDesc.class, OnlineHelpUrl.DISCLAIMER_RULES_CONDITION_MESSAGE_SUBJECT_OR_BODY_CONTAINS);
		
		return pack;
	}
	
	@Override
	public String getTitle() {
		// Needs a collection set through setRulesGroupCollection first; the panel title is that
		// collection's action name.
		return wndTable.getTableModel().getRulesGroupCollection().getActionName();
	}

	/**
	 * Recomputes the enabled state of the shared actions menu and the move buttons from the
	 * current selection. With nothing selected, getSelectedRow returns -1, so the item lookup may
	 * give null and the Enable/Disable label keeps its previous text. Move Up is disabled on row 0
	 * and Move Down on the last row. Example: with 3 rows and row 2 selected, 2 equals 3 - 1, so
	 * only Move Down turns off.
	 */
	private void updateControlsState() {
		boolean enableEdit = wndTable.getSelectedRowCount() > 0;
		int selectedRow = wndTable.getSelectedRow();
		IActionDesc item = wndTable.getTableModel().getItem(selectedRow);
		if (item != null) {
			String buttonText = item.isActive() ? "Disable" : "Enable";
			wndMenuItemEnableDisable.setText(buttonText);
		}
		
		setEnabledMenuItemEdit(enableEdit);
		setMenuItemRemoveEnable(enableEdit);
		setEnabledMenuItemEnableDisable(enableEdit);
		setEnabledMenuItemClone(enableEdit);

		boolean enableButtonUp = (selectedRow != 0) && enableEdit;
		setButtonMoveUpEnable(enableButtonUp);

		boolean enableButtonDown = (selectedRow != (wndTable.getRowCount() - 1)) && enableEdit;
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
	 * Replaces the rules the table shows; this becomes the collection that getTitle and
	 * getDisclaimerRules read.
	 */
	public void setRulesGroupCollection(IActionDesc group) {
		wndTable.getTableModel().setRulesGroupCollection(group);
	}

	/**
	 * Runs only when the selected row lies inside the table, so a double-click with no selection
	 * does nothing. When the wizard returns null (cancelled) the row is left unchanged. Otherwise
	 * the result is written back and an update event is fired for that single row, which in turn
	 * triggers TableListener.
	 */
	private void editRule() throws CloneNotSupportedException {
		int row = wndTable.getSelectedRow();

		if (row >= 0 && row < wndTable.getRowCount()) {
			DisclaimerRule rule = (DisclaimerRule) wndTable.getTableModel().getItem(row);

			DisclaimerRule result = openRuleWizard(rule, true);

			if (result == null) {
				return;
			}

			wndTable.getTableModel().setItem(row, result);
			wndTable.getTableModel().fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * Returns null on cancel. Otherwise it writes the page values into the rule it was given and
	 * returns that same object, so in edit mode the rule stored in the model is changed in place.
	 * Pages are filled from a clone, so edits made in a cancelled wizard never reach the rule. The
	 * edit flag affects only the dialog title.
	 */
	private DisclaimerRule openRuleWizard(DisclaimerRule rule, boolean edit) throws CloneNotSupportedException {
		IUIEnvContext env = context.get(IUIEnvContext.class);
		// Each page except the scheduler page reads its start values from this clone, not from the
		// caller's rule.
		DisclaimerRule clone = rule.clone();

		DlgRuleWizard wizard = new DlgRuleWizard(context, env.getMainFrame());
		wizard.setTitle(edit ? "Edit Disclaimer Rule - [" + rule.getActionName() + "]" : "Add Disclaimer Rule");
		
		WizardPageTemplate pageTemplate = new WizardPageTemplate(context, 
				"Disclaimer", OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_DISCLAIMER);
		pageTemplate.setTemplate(clone.getTemplate());
		wizard.addPage(pageTemplate);
		
		WizardPageReq pageConditions = new WizardPageReq(context, "Conditions", "condition", "condition", getOnlineHelpUrlsConditionsPack());
		pageConditions.setLabelAllAny("Add disclaimer when:", 'd');
		// A rule must have at least one condition before the wizard accepts the page; the
		// exceptions page sets no such requirement and can stay empty.
		pageConditions.setAtLeastOneReq(true, "Rule conditions cannot be empty.");
		pageConditions.setReqCollection(clone.getConditions());
		// Menu order sets the order of the condition picker; each addSeparatorMenuPosition call
		// starts a new group. All-messages is offered only as a condition, not as an exception.
		pageConditions.addReqDescMenuPosition(new AllMessagesReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageDirectionReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageTypeReqDesc());
		pageConditions.addSeparatorMenuPosition();
		pageConditions.addReqDescMenuPosition(new MessageSenderReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageRecipientReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageHeaderReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageKeywordSearchingReqDesc());
		pageConditions.addSeparatorMenuPosition();
		pageConditions.addReqDescMenuPosition(new AttachCountReqDesc());
		pageConditions.addReqDescMenuPosition(new AttachArchiveContentReqDesc());
		pageConditions.addReqDescMenuPosition(new AttachEncryptedReqDesc());
		pageConditions.addSeparatorMenuPosition();
		pageConditions.addReqDescMenuPosition(new ExternalScriptReqDesc());
		wizard.addPage(pageConditions);

		WizardPageReq pageExceptions = new WizardPageReq(context, "Exceptions", "exception", "exception", getOnlineHelpUrlsConditionsPack());
		pageExceptions.setReqCollection(clone.getExceptions());
		pageExceptions.setLabelAllAny("Skip disclaimer when:", 'd');
		pageExceptions.addReqDescMenuPosition(new MessageDirectionReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageTypeReqDesc());
		pageExceptions.addSeparatorMenuPosition();
		pageExceptions.addReqDescMenuPosition(new MessageSenderReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageRecipientReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageHeaderReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageKeywordSearchingReqDesc());
		pageExceptions.addSeparatorMenuPosition();
		pageExceptions.addReqDescMenuPosition(new AttachCountReqDesc());
		pageExceptions.addReqDescMenuPosition(new AttachArchiveContentReqDesc());
		pageExceptions.addReqDescMenuPosition(new AttachEncryptedReqDesc());
		pageExceptions.addSeparatorMenuPosition();
		pageExceptions.addReqDescMenuPosition(new ExternalScriptReqDesc());
		// Marked advanced, as is the next-rule page below.
		pageExceptions.setAdvanced(true);
		wizard.addPage(pageExceptions);
		
		WizardPageDisclaimerPosition pageDisclaimerPosition = new WizardPageDisclaimerPosition(context, OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_POSITION);
		pageDisclaimerPosition.setSettings(clone.getActions());
		wizard.addPage(pageDisclaimerPosition);
		
		WizardPageNoDuplicates duplicatesPage = new WizardPageNoDuplicates(
				context, OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_DUPLICATES);
		duplicatesPage.setSettings(clone.getDisclaimerNoDuplicates());
		wizard.addPage(duplicatesPage);
		
		WizardPageScheduler schedulerPage = new WizardPageScheduler(context, OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_SCHEDULER);
		// Fed from the caller's rule itself rather than from the clone; the page result is written
		// back into the rule on OK.
		schedulerPage.setScheduler(rule.getScheduler());
		wizard.addPage(schedulerPage);

		WizardPageNext pageNext = new WizardPageNext(context, OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_NEXT);
		pageNext.setNextRule(clone.getNextAction());
		pageNext.setAdvanced(true);
		wizard.addPage(pageNext);
		
		WizardPageName pageName = new WizardPageName(context,
		        OnlineHelpUrl.DISCLAIMER_RULES_WIZARD_NAME);
		pageName.setRuleActive(clone.isActive());
		pageName.setRuleName(clone.getActionName());
		pageName.setRuleDescription(clone.getActionDescription());
		wizard.addPage(pageName);
		
		// Any result other than OK, including closing the dialog, discards every page's edits.
		if (wizard.showDialog() != DialogResult.OK) {
			return null;
		}
		
		// The template is stored together with the position settings from the disclaimer-position
		// page in one call.
		rule.setTemplate(pageTemplate.getTemplate(), pageDisclaimerPosition.getSettings());
		rule.setConditions(pageConditions.getRequirementsCollection());
		rule.setExceptions(pageExceptions.getRequirementsCollection());
		rule.setNextAction(pageNext.getNextRule());
		rule.setActionName(pageName.getRuleName());
		rule.setActionDescription(pageName.getRuleDescription());
		rule.setDisclaimerNoDuplicates(duplicatesPage.getSettings());
		rule.setActive(pageName.isRuleActive());
		rule.setScheduler(schedulerPage.getScheduler());

		return rule;
	}

	/**
	 * Builds a fresh popup for the clicked row, where -1 means the click landed outside every row.
	 * Row-specific items are disabled when nothing is selected, and the toggle label reflects that
	 * row's active state. Move up is off for row 0 and Move down for the last row, in the same way
	 * as updateControlsState.
	 */
	private JPopupMenu createContextMenu(int row) {
		boolean selected = row != -1;
		String enableDisableText = "Enable";
		if (selected) {
			IActionDesc item = wndTable.getTableModel().getItem(row);
			enableDisableText = item.isActive() ? "Disable" : "Enable";
		}
		// Both flags are combined with selected below, because row -1 alone would enable both
		// moves.
		boolean enableButtonUp = row != 0;
		boolean enableButtonDown = row != (wndTable.getRowCount() - 1);

		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem("Add rule...");
		menuItem.addActionListener(new ButtonAddNewActionListener());
		popup.add(menuItem);

		menuItem = new JMenuItem("Edit...");
		menuItem.addActionListener(new ButtonEditActionListener());
		menuItem.setEnabled(selected);
		popup.add(menuItem);
		
		menuItem = new JMenuItem("Clone...");
		menuItem.addActionListener(new ButtonCloneActionListener());
		menuItem.setEnabled(selected);
		popup.add(menuItem);
		
		popup.addSeparator();

		menuItem = new JMenuItem("Remove");
		menuItem.addActionListener(new ButtonRemoveActionListener());
		menuItem.setEnabled(selected);
		popup.add(menuItem);

		menuItem = new JMenuItem("Remove All");
		menuItem.addActionListener(new ButtonRemoveAllActionListener());
		popup.add(menuItem);

		popup.addSeparator();

		menuItem = new JMenuItem(enableDisableText);
		menuItem.addActionListener(new ButtonEnableDisableActionListener());
		menuItem.setEnabled(selected);
		popup.add(menuItem);
		
		menuItem = new JMenuItem("Enable all");
		menuItem.addActionListener(new ButtonEnableDisableAllActionListener(true));
		popup.add(menuItem);
		
		menuItem = new JMenuItem("Disable all");
		menuItem.addActionListener(new ButtonEnableDisableAllActionListener(false));
		popup.add(menuItem);

		popup.addSeparator();

		menuItem = new JMenuItem("Move up");
		menuItem.addActionListener(new ButtonMoveUpDownActionListener(true));
		menuItem.setEnabled(selected && enableButtonUp);
		popup.add(menuItem);

		menuItem = new JMenuItem("Move down");
		menuItem.addActionListener(new ButtonMoveUpDownActionListener(false));
		menuItem.setEnabled(selected && enableButtonDown);
		popup.add(menuItem);

		return popup;
	}

	/**
	 * May be null; the add and clone listeners handle null as a demo license.
	 */
	public void setLicense(ILicense license) {
		this.license = license;
	}
 
	private final class ButtonAddNewActionListener implements ActionListener {
		
		/**
		 * The demo dialog is informational only: after it closes the wizard still opens. A new
		 * rule starts as DisclaimerRule("Sample Rule Name"), is appended to the end of the model
		 * on OK, and the new last row is selected.
		 */
		public void actionPerformed(ActionEvent arg0) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);

				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if (noLicense || license.getLicenseType().equals(LicenseType.DEMO)) {
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}
				
				DisclaimerRule rule = openRuleWizard(new DisclaimerRule("Sample Rule Name"), false);
		
				if (rule == null) {
					return;
				}
		
				wndTable.getTableModel().addItem(rule);
				
				// changeSelection with toggle true and extend false selects the new last row and
				// scrolls to it.
				wndTable.changeSelection(wndTable.getRowCount() - 1, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class ButtonActionsActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			try {
				JButton button = (JButton) e.getSource();				
				// Opens the shared actions menu directly below the button that fired the event.
				wndPopupMenuActions.show(button, 0, button.getHeight());
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class ButtonEditActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent ev) {
			try {
				editRule();
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
		
	}

	private final class ButtonCloneActionListener implements ActionListener {
		
		/**
		 * The source is cast to JMenuItem, so this listener is attached only to menu items, never
		 * to a toolbar button.
		 */
		public void actionPerformed(ActionEvent e) {
			JMenuItem source = ((JMenuItem) e.getSource());
			
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);

				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if (noLicense || license.getLicenseType().equals(LicenseType.DEMO)) {
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}
				
				// The wait cursor is always removed in finally, including the early return on
				// cancel and any exception.
				WaitCursor.show(source);
				
				int selectedRow = wndTable.getSelectedRow();
				DisclaimerRule selectedRule = (DisclaimerRule) wndTable.getTableModel().getItem(selectedRow);
				// The copy gets the name "Clone of " plus the original name before the wizard
				// opens. Example: "Footer" becomes "Clone of Footer". The wizard runs with edit
				// true, so the title shows that new name.
				DisclaimerRule clonedRule = selectedRule.clone();
				clonedRule.setActionName(String.format("Clone of %s", selectedRule.getActionName()));
				
				DisclaimerRule modifiedRule = openRuleWizard(clonedRule, true);
				if (modifiedRule == null) {
					return;
				}

				// The clone is appended at the end, not placed next to its source, and then
				// selected.
				wndTable.getTableModel().addItem(modifiedRule);
		
				wndTable.changeSelection(wndTable.getRowCount() - 1, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			} finally {
				WaitCursor.hide();
			}
		}
	}

	private final class ButtonRemoveActionListener implements ActionListener {
		
		/**
		 * Asks for confirmation before removing the selected row, then keeps the selection at the
		 * same index when possible.
		 */
		public void actionPerformed(ActionEvent ev) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected rule?", env
						.getAppName(), JOptionPane.YES_NO_OPTION);
				if (JOptionPane.YES_OPTION != option) {
					return;
				}

				int row = wndTable.getSelectedRow();
				wndTable.getTableModel().removeItem(row);

				// Example: with 3 rows, removing row 2 leaves 2 rows, so row 1 is selected.
				// Removing the only row leaves -1, which selects nothing.
				int newSelectedRow = row >= wndTable.getRowCount() ? wndTable.getRowCount() - 1 : row;
				wndTable.changeSelection(newSelectedRow, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
		
	}

	private final class ButtonRemoveAllActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent ev) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);

				int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove all rules?", env
						.getAppName(), JOptionPane.YES_NO_OPTION);
				if (JOptionPane.YES_OPTION != option) {
					return;
				}

				// Removing from the last index down to 0 keeps every remaining index valid while
				// the model shrinks.
				for (int index = wndTable.getModel().getRowCount() - 1; index >= 0; index--) {
					wndTable.getTableModel().removeItem(index);
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
		
	}

	private final class ButtonEnableDisableActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			try {
				int row = wndTable.getSelectedRow();
				DisclaimerRule rule = (DisclaimerRule) wndTable.getTableModel().getItem(row);
				// Flips the active flag on the rule object, then fires a full data change so the
				// table and TableListener see it.
				rule.setActive(!rule.isActive());
				wndTable.getTableModel().fireTableDataChanged();
				// fireTableDataChanged can drop the selection, so the toggled row is selected
				// again here.
				wndTable.changeSelection(row, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * One instance per direction: true serves Enable All and false serves Disable All.
	 */
	private final class ButtonEnableDisableAllActionListener implements ActionListener {
		
		private boolean value;

		public ButtonEnableDisableAllActionListener(boolean value) {
			this.value = value;
		}

		public void actionPerformed(ActionEvent e) {
			try { 
				for (int i = 0; i < wndTable.getTableModel().getRowCount(); i++) {
					// Writes the flag into column 0 of every row through the model's setValueAt,
					// so each row can fire its own change event.
					wndTable.getTableModel().setValueAt(value, i, 0);
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	/**
	 * Moves the selected rule by one position: removes it, then inserts it again at the index one
	 * above or below. Example: moving row 2 up removes it and inserts it at index 1. There is no
	 * bounds check here; the callers disable the move items at the first and last row and when
	 * nothing is selected.
	 */
	private final class ButtonMoveUpDownActionListener implements ActionListener {
		
		private boolean moveUp;

		public ButtonMoveUpDownActionListener(boolean moveUp) {
			this.moveUp = moveUp;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				int selectedRow = wndTable.getSelectedRow();

				IActionDesc item = wndTable.getTableModel().getItem(selectedRow);
				wndTable.getTableModel().removeItem(selectedRow);

				if (moveUp) {
					selectedRow--;
				} else {
					selectedRow++;
				}

				wndTable.getTableModel().addItem(selectedRow, item);
				wndTable.changeSelection(selectedRow, 0, true, false);
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class TableListener implements TableModelListener {
		
		/**
		 * Any table change marks this server's settings as modified and asks for a refresh.
		 * Exceptions from either command are caught and ignored, so a failed dispatch never
		 * reaches the table.
		 */
		public void tableChanged(TableModelEvent ev) {
			try {
				CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));
				CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
			} catch (Exception e) {				
			}
		}
	}

	private final class MouseAdapterExtension extends MouseAdapter {
		
		/**
		 * A double-click edits the selected row; mouseReleased has already moved the selection to
		 * the clicked row.
		 */
		public void mouseClicked(MouseEvent ev) {
			try {
				if (ev.getClickCount() == 2) {
					editRule();
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
		
		/**
		 * Some platforms report the popup trigger on press and others on release, so a trigger on
		 * press is handled by the release logic.
		 */
		@Override
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				mouseReleased(ev);
			}
		}

		/**
		 * Selects the row under the pointer, or clears the selection when the click lands below
		 * the last row, before deciding on a popup. This way the context menu always acts on the
		 * row that was clicked.
		 */
		public void mouseReleased(MouseEvent ev) {
			try {
				JTable table = (JTable) ev.getSource();
				int row = table.rowAtPoint(ev.getPoint());
				if ((row >= 0) && (row < table.getRowCount())) {
					table.setRowSelectionInterval(row, row);
				} else {
					table.clearSelection();
				}				

				if (ev.isPopupTrigger()) {
					// Builds the menu from the row index at the pointer, which is -1 outside the
					// rows, so row-specific items are disabled.
					JPopupMenu popup = createContextMenu(row);
					popup.show(table, ev.getX(), ev.getY());
				}
			} catch (Exception ex) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.DISCLAIMER_RULES_PANEL;
	}
	
	/**
	 * Casts the model's current collection to IDisclaimerRules; this requires that
	 * setRulesGroupCollection was given a collection of that type.
	 */
	public IDisclaimerRules getDisclaimerRules() {
		return (IDisclaimerRules) wndTable.getTableModel().getRulesGroupCollection();
	}
	

	@Override
	public void dispose() {
		// The banner is disposed before the superclass cleanup runs.
		wndPanelRulesProcessingBanner.dispose();
		super.dispose();
	}
}
