package msh.pm.admin.tree.signaturerules;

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

import lombok.Generated;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.settings.RuleType;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.app.lib.settings.signaturerules.SignatureRule;
import msh.app.lib.signaturerules.ISignatureRules;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.panel.content.rulesprocessing.RulesProcessingBanner;
import msh.app.lib.ui.wizard.DlgRuleWizard;
import msh.app.lib.ui.wizard.OnlineHelpUrlsConditionsPack;
import msh.app.lib.ui.wizard.WizardPageName;
import msh.app.lib.ui.wizard.WizardPageReq;
import msh.app.lib.ui.wizard.WizardPageSignaturePosition;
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

public class SignatureRulesPanel extends AbstractContentPanel {
	
	private static final long serialVersionUID = -4597114861704818609L;

	private final IContext context;
	
	private SignatureRulesTable wndTable;
	private JButton wndButtonMoveDown;
	private JButton wndButtonMoveUp;
	private JButton wndButtonActions;
	private JButton wndButtonAddNew;
	private JPopupMenu wndPopupMenuActions = new JPopupMenu(); 
	private JMenuItem wndMenuItemEdit;
	private JMenuItem wndMenuItemClone;
	private JMenuItem wndMenuItemRemove;
	private JMenuItem wndMenuItemEnableDisable;
	private JMenuItem wndMenuItemEnableAll;
	private JMenuItem wndMenuItemDisableAll;
	
	private IServerDesc serverDesc;

    private final RulesProcessingBanner wndPanelRulesProcessingBanner;

	private ILicense license;
	
	/**
	 * <p>Constructor.</p>
	 * 
	 * @param context
	 * @param serverDesc
	 */
	public SignatureRulesPanel(IContext context, IServerDesc serverDesc) {
		
		this.context = context;
		this.serverDesc = serverDesc;
		
		/* setup UI */
		setLayout(new BorderLayout(0, 0));

		/* rules-processing banner */
        wndPanelRulesProcessingBanner = new RulesProcessingBanner(
				RuleType.SIGNATURE, Optional
				.ofNullable((RulesProcessingConfig) context.getAs(RulesProcessingConfig.class))
				.orElseGet(RulesProcessingConfig::allEnabled));
		add(wndPanelRulesProcessingBanner, BorderLayout.NORTH);

		/* top-level panel */
		JPanel panel_1 = new JPanel();
		add(panel_1, BorderLayout.CENTER);
		panel_1.setLayout(new BorderLayout(0, 0));

		/* rules-config-actions */
		JPanel panel_2 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_2.getLayout();
		flowLayout.setVgap(10);
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel_1.add(panel_2, BorderLayout.NORTH);

		wndButtonAddNew = new JButton("Add Rule...");
		wndButtonAddNew.addActionListener(new ButtonAddNewActionListener());
		panel_2.add(wndButtonAddNew);

		wndButtonActions = new JButton("Actions");
		wndButtonActions.setIcon(MshIcon.ARROW_DOWN_MENU);
		wndButtonActions.addActionListener(new ButtonActionsActionListener());
		panel_2.add(wndButtonActions);

		wndButtonMoveUp = new JButton("Move Up");
		wndButtonMoveUp.addActionListener(new ButtonMoveUpDownActionListener(true));
		panel_2.add(wndButtonMoveUp);

		wndButtonMoveDown = new JButton("Move Down");
		wndButtonMoveDown.addActionListener(new ButtonMoveUpDownActionListener(false));
		panel_2.add(wndButtonMoveDown);
		
		/* rules-config-table */
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new MatteBorder(1, 0, 0, 0, (Color) new Color(128, 128, 128)));
		scrollPane.setPreferredSize(new Dimension(10, 10));
		panel_1.add(scrollPane, BorderLayout.CENTER);

		wndTable = new SignatureRulesTable();
		scrollPane.setViewportView(wndTable);

		wndTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				try {
					updateControlsState();
				}
				catch (Exception x) {
					context.get(IUIMessageHandler.class).showException(x);
				}
			}
		});
		wndTable.getTableModel().addTableModelListener(new TableListener());
		wndTable.addMouseListener(new MouseAutoTableAction());
		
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
		
		updateControlsState();
	}
	
	/**
	 * <p>Creates a pack of online help URLs for various requirements.</p>
	 * 
	 * @return OnlineHelpUrlsConditionsPack
	 */
	private static OnlineHelpUrlsConditionsPack getOnlineHelpUrlsConditionsPack() {
		
		OnlineHelpUrlsConditionsPack pack = new OnlineHelpUrlsConditionsPack();
		pack.put(WizardPageReq.class, OnlineHelpUrl.SIGNATURE_RULES_WIZARD_CONDITIONS);
		pack.put(ExternalScriptReqDesc.class,  OnlineHelpUrl.SIGNATURE_RULES_CONDITION_EXTERNAL_SCRIPT);
		pack.put(AllMessagesReqDesc.class,  OnlineHelpUrl.SIGNATURE_RULES_CONDITION_ALL_MESSAGES);
		pack.put(MessageDirectionReqDesc.class,  OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_DIRECTION);
		pack.put(MessageTypeReqDesc.class, OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_TYPE);
		pack.put(MessageSenderReqDesc.class,  OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_SENDER);
		pack.put(MessageRecipientReqDesc.class, OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_RECIPIENT);
		pack.put(MessageHeaderReqDesc.class, OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_HEADER);
		pack.put(MessageKeywordSearchingReqDesc.class,  OnlineHelpUrl.SIGNATURE_RULES_CONDITION_MESSAGE_SUBJECT_OR_BODY_CONTAINS);
		return pack;
	}

	@Override
	public String getTitle() {
		return wndTable.getTableModel().getRulesGroupCollection().getActionName();
	}

	/**
	 * <p>Updates controls state.</p>
	 */
	private void updateControlsState() {
		boolean enableEdit = wndTable.getSelectedRowCount() > 0;
		int selectedRow = wndTable.getSelectedRow();
		/* update "Enable/Disable" */
		IActionDesc at = wndTable.getTableModel().getItem(selectedRow);
		if (at != null) {
			String buttonText = at.isActive() ? "Disable" : "Enable";
			wndMenuItemEnableDisable.setText(buttonText);
		}
		setEnabledMenuItemEdit(enableEdit);
		setMenuItemRemoveEnable(enableEdit);
		setEnabledMenuItemEnableDisable(enableEdit);
		setEnabledMenuItemClone(enableEdit);
		boolean enableButtonUp = selectedRow != 0 && enableEdit;
		setButtonMoveUpEnable(enableButtonUp);
		boolean enableButtonDown = selectedRow != wndTable.getRowCount() - 1 && enableEdit;
		setButtonMoveDownEnable(enableButtonDown);
	}

	/**
	 * @param value
	 */
	private void setEnabledMenuItemClone(boolean value) {
		wndMenuItemClone.setEnabled(value);
	}

	/**
	 * @param value
	 */
	private void setEnabledMenuItemEdit(boolean value) {
		wndMenuItemEdit.setEnabled(value);
	}

	/**
	 * @param enableButtonEdit
	 */
	private void setEnabledMenuItemEnableDisable(boolean enableButtonEdit) {
		wndMenuItemEnableDisable.setEnabled(enableButtonEdit);
	}

	/**
	 * @param value
	 */
	private void setButtonMoveUpEnable(boolean value) {
		wndButtonMoveUp.setEnabled(value);
	}

	/**
	 * @param value
	 */
	private void setButtonMoveDownEnable(boolean value) {
		wndButtonMoveDown.setEnabled(value);
	}

	/**
	 * @param value
	 */
	private void setMenuItemRemoveEnable(boolean value) {
		wndMenuItemRemove.setEnabled(value);
	}
	
	/**
	 * <p>Sets the rules group collection.</p>
	 * 
	 * @param group
	 */
	public void setRulesGroupCollection(IActionDesc group) {
		wndTable.getTableModel().setRulesGroupCollection(group);
	}
	
	/**
	 * @return ISignatureRules
	 */
	public ISignatureRules getSignatureRules() {
		return (ISignatureRules) wndTable.getTableModel().getRulesGroupCollection();
	}
	
	/*
	 * ButtonAddNewActionListener
	 */

	private final class ButtonAddNewActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if (noLicense || license.getLicenseType().equals(LicenseType.DEMO)) {
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}
				SignatureRule rule = openRuleWizard(new SignatureRule("Sample Rule Name"), false);
				if (rule == null) {
					return;
				}
				wndTable.getTableModel().addItem(rule);
				wndTable.changeSelection(wndTable.getRowCount() - 1, 0, true, false);
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}
	
	/*
	 * ButtonActionsActionListener
	 */

	private final class ButtonActionsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				JButton button = (JButton) e.getSource(); 
				wndPopupMenuActions.show(button, 0, button.getHeight());
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}

	/*
	 * ButtonEditActionListener
	 */
	private final class ButtonEditActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			try {
				editRule();
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}
	
	/*
	 * ButtonCloneActionListener
	 */
	private final class ButtonCloneActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem source = (JMenuItem) e.getSource();
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if (noLicense || license.getLicenseType().equals(LicenseType.DEMO)) {
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}
				WaitCursor.show(source);
				int selectedRow = wndTable.getSelectedRow();
				SignatureRule selectedRule = (SignatureRule) wndTable.getTableModel().getItem(selectedRow);
				SignatureRule clonedRule = selectedRule.clone();
				clonedRule.setActionName("Clone of %s".formatted(selectedRule.getActionName()));
				SignatureRule modifiedRule = openRuleWizard(clonedRule, true);
				if (modifiedRule == null) {
					return;
				}
				wndTable.getTableModel().addItem(modifiedRule);
				wndTable.changeSelection(wndTable.getRowCount() - 1, 0, true, false);
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
			finally {
				WaitCursor.hide();
			}
		}
	}

	/*
	 * ButtonEnableDisableActionListener
	 */

	private final class ButtonEnableDisableActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				int row = wndTable.getSelectedRow();
				SignatureRule rule = (SignatureRule) wndTable.getTableModel().getItem(row);
				rule.setActive(!rule.isActive());
				wndTable.getTableModel().fireTableDataChanged();
				wndTable.changeSelection(row, 0, true, false);
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}

	/*
	 * ButtonRemoveActionListener
	 */
	private final class ButtonRemoveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(
					env.getMainFrame(), 
					"Are you sure you want to remove selected rule?", 
					env.getAppName(), 
					JOptionPane.YES_NO_OPTION);
				if (JOptionPane.YES_OPTION != option) {
					return;
				}
				int row = wndTable.getSelectedRow();
				wndTable.getTableModel().removeItem(row);
				int newSelectedRow = row >= wndTable.getRowCount() ? wndTable.getRowCount() - 1 : row;
				wndTable.changeSelection(newSelectedRow, 0, true, false);
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}
	
	/*
	 * ButtonRemoveAllActionListener
	 */
	private final class ButtonRemoveAllActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(
					env.getMainFrame(), 
					"Are you sure you want to remove all rules?", 
					env.getAppName(), 
					JOptionPane.YES_NO_OPTION);
				if (JOptionPane.YES_OPTION != option) {
					return;
				}
				for (int index = wndTable.getModel().getRowCount() - 1; index >= 0; index--) {
					wndTable.getTableModel().removeItem(index);
				}
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}

	/*
	 * ButtonEnableDisableAllActionListener
	 */
	private final class ButtonEnableDisableAllActionListener implements ActionListener {

		private boolean value;

		public ButtonEnableDisableAllActionListener(boolean value) {
			this.value = value;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				for (int index = 0; index < wndTable.getTableModel().getRowCount(); index++) {
					wndTable.getTableModel().setValueAt(value, index, 0);
				}
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}

	/*
	 * ButtonMoveUpDownActionListener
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
					selectedRow -= 1;
				}
				else {
					selectedRow += 1;
				}
				wndTable.getTableModel().addItem(selectedRow, item);
				wndTable.changeSelection(selectedRow, 0, true, false);
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}
	
	/*
	 * TableListener
	 */
	private final class TableListener implements TableModelListener {
		
		@Override
		public void tableChanged(TableModelEvent ev) {
			try {
				/* mark the server as dirty and send a refresh command */
				CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));
				CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}
	
	/**
	 * <p>Opens signature rule editor wizard dialog.</p>
	 * 
	 * @param rule
	 * @param edit
	 * @return SignatureRule (null - canceled)
	 */
	private SignatureRule openRuleWizard(SignatureRule rule, boolean edit) throws CloneNotSupportedException {
		IUIEnvContext env = context.get(IUIEnvContext.class);
		SignatureRule clone = rule.clone();
		
		DlgRuleWizard wizard = new DlgRuleWizard(context, env.getMainFrame());
		wizard.setTitle(edit ? "Edit Signature Rule - [%s]".formatted(rule.getActionName()) : "Add Signature Rule");
		
		/* html template */
		WizardPageTemplate pageTemplate = new WizardPageTemplate(context, "Signature", 
			OnlineHelpUrl.SIGNATURE_RULES_WIZARD_SIGNATURE);
		pageTemplate.setTemplate(clone.getTemplate());
		wizard.addPage(pageTemplate);
		
		/* conditions */
		WizardPageReq pageConditions = new WizardPageReq(context, "Conditions", "condition", "condition",
			getOnlineHelpUrlsConditionsPack());
		pageConditions.setLabelAllAny("Add signature when:", 's');
		pageConditions.setAtLeastOneReq(true, "Rule conditions cannot be empty.");
		pageConditions.setReqCollection(clone.getConditions());
		pageConditions.addReqDescMenuPosition(new AllMessagesReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageDirectionReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageTypeReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageSenderReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageRecipientReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageHeaderReqDesc());
		pageConditions.addReqDescMenuPosition(new MessageKeywordSearchingReqDesc());
		pageConditions.addSeparatorMenuPosition();
		pageConditions.addReqDescMenuPosition(new ExternalScriptReqDesc());
		wizard.addPage(pageConditions);

		/* exceptions */
		WizardPageReq pageExceptions = new WizardPageReq(context, "Exceptions", "exception", "exception",
			getOnlineHelpUrlsConditionsPack());
		pageExceptions.setReqCollection(clone.getExceptions());
		pageExceptions.setLabelAllAny("Skip signature when:", 's');
		pageExceptions.addReqDescMenuPosition(new MessageDirectionReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageTypeReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageSenderReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageRecipientReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageHeaderReqDesc());
		pageExceptions.addReqDescMenuPosition(new MessageKeywordSearchingReqDesc());
		pageExceptions.addSeparatorMenuPosition();
		pageExceptions.addReqDescMenuPosition(new ExternalScriptReqDesc());
		pageExceptions.setAdvanced(true);
		wizard.addPage(pageExceptions);
		
		/* signature position */
		WizardPageSignaturePosition pagePosition = new WizardPageSignaturePosition(context, OnlineHelpUrl.SIGNATURE_RULES_WIZARD_POSITIONING);
		pagePosition.setActions(clone.getActions());
		wizard.addPage(pagePosition);

		WizardPageScheduler pageScheduler = new WizardPageScheduler(context, OnlineHelpUrl.SIGNATURE_RULES_WIZARD_SCHEDULER);
		pageScheduler.setScheduler(rule.getScheduler());
		wizard.addPage(pageScheduler);

		/* name & description */
		WizardPageName pageName = new WizardPageName(context, OnlineHelpUrl.SIGNATURE_RULES_WIZARD_NAME);
		pageName.setRuleName(clone.getActionName());
		pageName.setRuleDescription(clone.getActionDescription());
		pageName.setRuleActive(clone.isActive());
		wizard.addPage(pageName);

		if (wizard.showDialog() != DialogResult.OK) {
			return null;
		}

		rule.setTemplate(pageTemplate.getTemplate(), pagePosition.getPosition());
		rule.setConditions(pageConditions.getRequirementsCollection());
		rule.setExceptions(pageExceptions.getRequirementsCollection());
		rule.setActionName(pageName.getRuleName());
		rule.setActionDescription(pageName.getRuleDescription());
		rule.setActive(pageName.isRuleActive());
		rule.setScheduler(pageScheduler.getScheduler());
		return rule;
	}
	
	/**
	 * <p>Creates context menu for specified table row index.</p>
	 * 
	 * @param row
	 */
	private JPopupMenu createContextMenu(int row) {
		boolean selected = row != -1;
		String enableDisableText = "Enable";
		if (selected) {
			IActionDesc at = wndTable.getTableModel().getItem(row);
			enableDisableText = at.isActive() ? "Disable" : "Enable";
		}
		boolean enableButtonUp = row != 0;
		boolean enableButtonDown = row != (wndTable.getRowCount() -1);
		JPopupMenu popup = new JPopupMenu();
		
		/* add rule... */
		JMenuItem mi = new JMenuItem("Add rule...");
		mi.addActionListener(new ButtonAddNewActionListener());
		popup.add(mi);
		/* edit */
		mi = new JMenuItem("Edit...");
		mi.addActionListener(new ButtonEditActionListener());
		mi.setEnabled(selected);
		popup.add(mi);
		/* clone */
		mi = new JMenuItem("Clone...");
		mi.addActionListener(new ButtonCloneActionListener());
		mi.setEnabled(selected);
		popup.add(mi);
		popup.addSeparator();
		/* remove */
		mi = new JMenuItem("Remove");
		mi.addActionListener(new ButtonRemoveActionListener());
		mi.setEnabled(selected);
		popup.add(mi);
		/* remove all */
		mi = new JMenuItem("Remove All");
		mi.addActionListener(new ButtonRemoveAllActionListener());
		popup.add(mi);
		popup.addSeparator();
		/* enable/disable */
		mi = new JMenuItem(enableDisableText);
		mi.addActionListener(new ButtonEnableDisableActionListener());
		mi.setEnabled(selected);
		popup.add(mi);
		/* enable all */
		mi = new JMenuItem("Enable all");
		mi.addActionListener(new ButtonEnableDisableAllActionListener(true));
		popup.add(mi);
		/* disable all */
		mi = new JMenuItem("Disable all");
		mi.addActionListener(new ButtonEnableDisableAllActionListener(false));
		popup.add(mi);
		popup.addSeparator();
		/* move up */
		mi = new JMenuItem("Move up");
		mi.addActionListener(new ButtonMoveUpDownActionListener(true));
		mi.setEnabled(selected && enableButtonUp);
		popup.add(mi);
		/* move down */
		mi = new JMenuItem("Move down");
		mi.addActionListener(new ButtonMoveUpDownActionListener(false));
		mi.setEnabled(selected && enableButtonDown);
		popup.add(mi);
		
		return popup;
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.SIGNATURE_RULES_PANEL;
	}

	/**
	 * <p>Disposes this panel.</p>
	 */
	@Override
	public void dispose() {
		wndPanelRulesProcessingBanner.dispose();
		super.dispose();
	}

	@Generated
	public void setLicense(ILicense license) {
		this.license = license;
	}

	/*
	 * MouseAutoTableAction
	 */
	private final class MouseAutoTableAction extends MouseAdapter {
		
		@Override
		public void mouseClicked(MouseEvent ev) {
			try {
				if (ev.getClickCount() != 2) {
					return;
				}
				editRule();
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
		
		@Override
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				mouseReleased(ev);
			}
		}
		
		@Override
		public void mouseReleased(MouseEvent ev) {
			try {
				JTable table = (JTable) ev.getSource();
				int row = table.rowAtPoint(ev.getPoint());
				/* select the row under the cursor before showing the context menu */
				if (row >= 0 && row < table.getRowCount()) {
					table.setRowSelectionInterval(row, row);
				}
				else {
					table.clearSelection();
				}
				if (ev.isPopupTrigger()) {
					JPopupMenu popup = createContextMenu(row);
					popup.show(table, ev.getX(), ev.getY());
				}
			}
			catch (Exception x) {
				context.get(IUIMessageHandler.class).showException(x);
			}
		}
	}
	
	private void editRule() throws CloneNotSupportedException {
		int row = wndTable.getSelectedRow();
		if (row < 0 || row >= wndTable.getRowCount()) {
			return;
		}
		SignatureRule rule = (SignatureRule) wndTable.getTableModel().getItem(row);
		SignatureRule result = openRuleWizard(rule, true);
		if (result == null) {
			return;
		}
		wndTable.getTableModel().setItem(row, result);
		wndTable.getTableModel().fireTableRowsUpdated(row, row);
	}
}
