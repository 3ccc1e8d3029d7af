package msh.pm.admin.tree.autoreplyrules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.border.MatteBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import lombok.Generated;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.HeaderConditionType;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.autoresponderrules.IAutoresponderRule;
import msh.app.lib.autoresponderrules.IAutoresponderRules;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.req.ReqDescCollection;
import msh.app.lib.req.desc.AllMessagesReqDesc;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.desc.MessageHeaderReqDesc;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.MessageSenderReqDesc;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.settings.RuleType;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.app.lib.settings.autoresponderrules.AutoresponderRule;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdRefresh;
import msh.app.lib.ui.panel.content.rulesprocessing.RulesProcessingBanner;
import msh.app.lib.ui.wizard.DlgRuleWizard;
import msh.app.lib.ui.wizard.OnlineHelpUrlsConditionsPack;
import msh.app.lib.ui.wizard.WizardPageName;
import msh.app.lib.ui.wizard.WizardPageNext;
import msh.app.lib.ui.wizard.WizardPageReq;
import msh.app.lib.ui.wizard.scheduler.WizardPageScheduler;
import msh.lib.base.SearchPatternType;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.MshIcon;
import msh.lib.ui.WaitCursor;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgDemoMode;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;

public class AutoresponderRulesPanel extends AbstractContentPanel 
{
	private static final long serialVersionUID = 26093267166655500L;
	
	private final IServerDesc serverDesc;

	private ILicense license;
	
	private AutoresponderRulesTable wndTable;
	private AutorespondersTableModel tableModel;
	private JButton wndButtonActions;
	private JPanel panel;
	private JPanel wndPanelWithActionsButtons;
	private JButton wndButtonMoveDown;
	private JButton wndButtonMoveUp;
	private JPopupMenu wndPopupMenuActions = new JPopupMenu();
	private JMenuItem wndMenuItemEdit;
	private JMenuItem wndMenuItemRemove;
	private JMenuItem wndMenuItemEnableDisable;
	private JMenuItem wndMenuItemClone;
	private JButton wndButtonAdd;
	private JMenuItem wndMenuItemDisableAll;
	private JMenuItem wndMenuItemEnableAll;
	private JMenuItem wndMenuItemRemoveAll;
	private IContext context;
	private IAutoresponderRules autos;
	private final RulesProcessingBanner wndPanelRulesProcessingBanner;

	/**
	 * Create the panel.
	 */
	public AutoresponderRulesPanel(IContext context, IServerDesc server, IAutoresponderRules autoresponderRules) 
	{
		this.context = context;
		this.serverDesc = server;
		this.autos = autoresponderRules;
		
		wndPanelRulesProcessingBanner = new RulesProcessingBanner(
				RuleType.AUTORESPONDER,
				Optional
						.ofNullable(context.getAs(RulesProcessingConfig.class))
						.orElseGet(RulesProcessingConfig::allEnabled));
		
		JScrollPane wndScrollPaneAutorespondersList = new JScrollPane();
		wndScrollPaneAutorespondersList.setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
		wndScrollPaneAutorespondersList.setBackground(SystemColor.window);
			
		panel = new JPanel();
		panel.setOpaque(false);
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(wndPanelRulesProcessingBanner, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
						.addComponent(panel, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
						.addComponent(wndScrollPaneAutorespondersList))
					.addGap(0))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addComponent(wndPanelRulesProcessingBanner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(7)
					.addComponent(panel, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndScrollPaneAutorespondersList, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE))
		);

		
		wndPanelWithActionsButtons = new JPanel();
		wndPanelWithActionsButtons.setOpaque(false);
		panel.add(wndPanelWithActionsButtons);
		wndPanelWithActionsButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		
		wndButtonAdd = new JButton("Add Rule...");
		wndPanelWithActionsButtons.add(wndButtonAdd);
		wndButtonAdd.setToolTipText("Add new rule");
				
		wndButtonActions = new JButton("Actions");
		wndButtonActions.addActionListener(new ButtonActionsAction());
		wndButtonActions.setIcon(MshIcon.ARROW_DOWN_MENU);
		wndPanelWithActionsButtons.add(wndButtonActions);
		wndButtonActions.setToolTipText("Actions for rules");
		
		wndButtonMoveDown = new JButton("Move Down");
		wndButtonMoveDown.addActionListener(new ButtonMoveDownAction());
		
		wndButtonMoveUp = new JButton("Move Up");
		wndButtonMoveUp.addActionListener(new ButtonMoveUpAction());
		
		wndPanelWithActionsButtons.add(wndButtonMoveUp);
		wndButtonMoveUp.setToolTipText("Move up selected rule");
		wndButtonMoveUp.setEnabled(false);

		wndPanelWithActionsButtons.add(wndButtonMoveDown);
		wndButtonMoveDown.setToolTipText("Move down selected rule");
		wndButtonMoveDown.setEnabled(false);
		
		wndButtonAdd.addActionListener(new ButtonAddAction());
		
		this.tableModel = new AutorespondersTableModel();
		wndTable = new AutoresponderRulesTable(this.tableModel);
		wndTable.setBorder(null);
		wndTable.setShowGrid(false);
		wndTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		wndTable.setIntercellSpacing(new Dimension(0, 0));
		wndTable.setRowHeight(30);
		wndTable.setFillsViewportHeight(true);
		
		wndTable.setFocusable(true);
		
		wndScrollPaneAutorespondersList.setViewportView(wndTable);
		setLayout(groupLayout);
		
		wndTable.getTableHeader().setReorderingAllowed(false);
		wndTable.getTableHeader().setEnabled(false);

		wndTable.getColumnModel().getColumn(0).setMinWidth(50);
		wndTable.getColumnModel().getColumn(0).setMaxWidth(50);
		wndTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		
		tableModel.addTableModelListener(new TableRulesListener());
		wndTable.addMouseListener(new MouseAutoTableAction());
		
		wndTable.getSelectionModel().addListSelectionListener(event ->
			updateControlsState());
		
		AutorespondersTableCellRenderer autorespondersTableCellRenderer = new AutorespondersTableCellRenderer();
		wndTable.getColumnModel().getColumn(0).setCellRenderer(autorespondersTableCellRenderer);
		wndTable.getColumnModel().getColumn(1).setCellRenderer(autorespondersTableCellRenderer);
		wndTable.getColumnModel().getColumn(2).setCellRenderer(autorespondersTableCellRenderer);
		wndTable.getColumnModel().getColumn(3).setCellRenderer(autorespondersTableCellRenderer);

		wndTable.getColumnModel().getColumn(2).setMinWidth(25);
		wndTable.getColumnModel().getColumn(2).setMaxWidth(25);
		wndTable.getColumnModel().getColumn(2).setPreferredWidth(25);
		wndTable.getColumnModel().getColumn(3).setMinWidth(25);
		wndTable.getColumnModel().getColumn(3).setMaxWidth(25);
		wndTable.getColumnModel().getColumn(3).setPreferredWidth(25);
		
		wndTable.getTableHeader().addMouseMotionListener(new AutoresponderColumnHeaderToolTips());		
		
		wndMenuItemEdit = new JMenuItem("Edit...");
		wndMenuItemEdit.addActionListener(new MenuItemEditAction());
		wndPopupMenuActions.add(wndMenuItemEdit);
		
		wndMenuItemClone = new JMenuItem("Clone...");
		wndMenuItemClone.addActionListener(new MenuItemCloneAction());
		wndPopupMenuActions.add(wndMenuItemClone);
		
		wndPopupMenuActions.add(new JSeparator());
		
		wndMenuItemRemove = new JMenuItem("Remove");
		wndMenuItemRemove.addActionListener(new MenuItemRemoveAction());
		wndPopupMenuActions.add(wndMenuItemRemove);
		
		wndMenuItemRemoveAll = new JMenuItem("Remove All");
		wndMenuItemRemoveAll.addActionListener(new MenuItemRemoveAllAction());
		wndPopupMenuActions.add(wndMenuItemRemoveAll);
		
		wndPopupMenuActions.add(new JSeparator());
		
		wndMenuItemEnableDisable = new JMenuItem("Enable/Disable");
		wndMenuItemEnableDisable.addActionListener(new MenuItemEnableAction());
		wndPopupMenuActions.add(wndMenuItemEnableDisable);
		
		wndMenuItemEnableAll = new JMenuItem("Enable All");
		wndMenuItemEnableAll.addActionListener(new MenuItemEnableDisableAllAction(true));
		wndPopupMenuActions.add(wndMenuItemEnableAll);
		
		wndMenuItemDisableAll = new JMenuItem("Disable All");
		wndMenuItemDisableAll.addActionListener(new MenuItemEnableDisableAllAction(false));
		wndPopupMenuActions.add(wndMenuItemDisableAll);
		
		tableModel.setCollection(autoresponderRules);
		
		updateControlsState();
	}
	
	private static OnlineHelpUrlsConditionsPack getOnlineHelpUrlsConditionsPack()
	{
		OnlineHelpUrlsConditionsPack pack = new OnlineHelpUrlsConditionsPack();
		pack.put(WizardPageReq.class, OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_CONDITIONS);
		pack.put(ExternalScriptReqDesc.class, OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_EXTERNAL_SCRIPT);
		pack.put(AllMessagesReqDesc.class, OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_ALL_MESSAGES);
		pack.put(MessageDirectionReqDesc.class, OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_DIRECTION);
		pack.put(MessageTypeReqDesc.class, OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_TYPE);
		pack.put(MessageSenderReqDesc.class, OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_SENDER);
		pack.put(MessageRecipientReqDesc.class, OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_RECIPIENT);
		pack.put(MessageHeaderReqDesc.class, OnlineHelpUrl.AUTORESPONDER_RULES_CONDITION_MESSAGE_HEADER);
		return pack;
	}
	
	@Override
	public void apply() 
	{
		if(autos == null)
		{
			return;
		}
		
		IActionDescCollection collection = tableModel.getCollection();
		autos.setActions(collection);
	}
	
	protected void drity() throws Exception 
	{
		if(contentPanelInfo.getState() != ContentPanelState.NORMAL)
		{
			return;
		}
		
		CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));

		apply();
	} // end of dirty
	
	private void updateControlsState() 
	{
		boolean enableEdit = wndTable.getSelectedRowCount()>0;
		
		int selectedRow = wndTable.getSelectedRow();
		if(selectedRow >=0)
		{
			IAutoresponderRule auto = tableModel.getItem(selectedRow);
			if(auto!=null)
			{
				String text = auto.isActive() ? "Disable" : "Enable";
				wndMenuItemEnableDisable.setText(text);
				
			}
		}
		setEnabledMenuItemEdit(enableEdit);
		setMenuItemRemoveEnable(enableEdit);
		setEnabledMenuItemEnableDisable(enableEdit);
		setEnabledMenuItemClone(enableEdit);
		
		boolean enableButtonUp = selectedRow != 0 && enableEdit;
		setButtonMoveUpEnable(enableButtonUp);
		boolean enableButtonDown = selectedRow != wndTable.getRowCount()-1 && enableEdit;
		setButtonMoveDownEnable(enableButtonDown);
	}
		
	@Override
	public void update()
	{
		updateControlsState();
	}
	
	private IAutoresponderRule openRuleWizard(AutoresponderRule rule, boolean edit) 
	{
		IUIEnvContext env = context.get(IUIEnvContext.class);
		
		DlgRuleWizard wizard = new DlgRuleWizard(context, env.getMainFrame());
		String text = edit ? "Edit Rule - ["+rule.getActionName()+"]" : "Add Rule";
		wizard.setTitle(text);
		try
		{
			WizardPageAutoreplyMessage pageAutoreplyMessage = new WizardPageAutoreplyMessage(context, OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_AUTOREPLY);
			
			AutoreplyMessageActionDesc action = rule.getAutoreplyMessageAction();
			pageAutoreplyMessage.setAction(action);
			wizard.addPage(pageAutoreplyMessage);
			
			WizardPageReq pageConditions = new WizardPageReq(context, "Conditions", "condition", "condition", getOnlineHelpUrlsConditionsPack());
			pageConditions.setReqCollection(rule.getConditions());
			pageConditions.setLabelAllAny("Send auto reply when:", 's');
			pageConditions.setAtLeastOneReq(true, "Rule conditions cannot be empty.");
			
			pageConditions.addReqDescMenuPosition(new AllMessagesReqDesc());
			pageConditions.addReqDescMenuPosition(new MessageDirectionReqDesc());
			pageConditions.addReqDescMenuPosition(new MessageTypeReqDesc());
			pageConditions.addReqDescMenuPosition(new MessageSenderReqDesc());
			pageConditions.addReqDescMenuPosition(new MessageRecipientReqDesc());
			pageConditions.addReqDescMenuPosition(new MessageHeaderReqDesc());
			
			pageConditions.addSeparatorMenuPosition();
			
			pageConditions.addReqDescMenuPosition(new ExternalScriptReqDesc());
			
			wizard.addPage(pageConditions);
			
			WizardPageReq pageExceptions = new WizardPageReq(context, "Exceptions", "exception", "exception", getOnlineHelpUrlsConditionsPack());
			pageExceptions.setReqCollection(rule.getExceptions());
			pageExceptions.setLabelAllAny("Do not send auto reply when:", 'd');
			
			pageExceptions.addReqDescMenuPosition(new MessageDirectionReqDesc());
			pageExceptions.addReqDescMenuPosition(new MessageTypeReqDesc());
			pageExceptions.addReqDescMenuPosition(new MessageSenderReqDesc());
			pageExceptions.addReqDescMenuPosition(new MessageRecipientReqDesc());
			pageExceptions.addReqDescMenuPosition(new MessageHeaderReqDesc());
			
			pageExceptions.addSeparatorMenuPosition();
			
			pageExceptions.addReqDescMenuPosition(new ExternalScriptReqDesc());
			pageExceptions.setAdvanced(true);
			wizard.addPage(pageExceptions);
			
			WizardPageLoopProtection protection = 
				new WizardPageLoopProtection(OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_PROTECTION);
			protection.setProtection(action.getProtection());
			protection.setAdvanced(true);
			wizard.addPage(protection);
			
			WizardPageScheduler schedulerPage = new WizardPageScheduler(context,OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_SCHEDULER);
			schedulerPage.setScheduler(rule.getScheduler());
			schedulerPage.setAdvanced(false);
			wizard.addPage(schedulerPage);
			
			WizardPageNext next = new WizardPageNext(context,OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_NEXT);
			next.setNextRule(rule.getNextRule());
			next.setAdvanced(true);
			wizard.addPage(next);
			
			WizardPageName name = new WizardPageName(context, OnlineHelpUrl.AUTORESPONDER_RULES_WIZARD_NAME);
			name.setRuleActive(rule.isActive());
			name.setRuleName(rule.getActionName());
			name.setRuleDescription(rule.getActionDescription());
			wizard.addPage(name);
		    
			if(wizard.showDialog() != DialogResult.OK)
			{
				return null;
			}
			rule.setActionName(name.getRuleName());
			rule.setActionDescription(name.getRuleDescription());
			rule.setActive(name.isRuleActive());
			
			AutoreplyMessageActionDesc resultAction = pageAutoreplyMessage.getAction();
			resultAction.setProtection(protection.getProtection());
			rule.setAutoreplyMessageAction(resultAction);
			rule.setConditions(pageConditions.getRequirementsCollection());
			rule.setExceptions(pageExceptions.getRequirementsCollection());
			rule.setNextRule(next.getNextRule());
			rule.setScheduler(schedulerPage.getScheduler());
		} finally	{
			wizard.dispose();
		}
		
		return rule;
	}
	
	@Override
	public String getTitle() 
	{
		return "Autoresponder Rules";
	}

	public AutoresponderRule createDefault()
	{
		AutoresponderRule response = new AutoresponderRule("Sample auto reply rule");
	    
		MimeHeaderCollection headers = new MimeHeaderCollection();
		headers.add(MimeHeader.of("Auto-Submitted", "auto-replied"));
		headers.add(MimeHeader.of("X-Auto-Response-Suppress", "All"));
	
		AutoreplyMessageActionDesc autoreplyMessage = new AutoreplyMessageActionDesc();
		autoreplyMessage.setHeaders(headers);
		response.setAutoreplyMessageAction(autoreplyMessage);
		
		ReqDescCollection exceptions = new ReqDescCollection();
		exceptions.setConditionState(AnyOrAllType.ANY);
		exceptions.add(new MessageHeaderReqDesc(HeaderConditionType.present, SearchPatternType.EXACT, "Auto-Submitted", ""));

		response.setExceptions(exceptions);
		
		return response;
	}
	
	private void setEnabledMenuItemClone(boolean value) 
	{
		wndMenuItemClone.setEnabled(value);
	}

	private void setEnabledMenuItemEdit(boolean value) 
	{
		wndMenuItemEdit.setEnabled(value);
	}
	
	private void setEnabledMenuItemEnableDisable(boolean enableButtonEdit) 
	{
		wndMenuItemEnableDisable.setEnabled(enableButtonEdit);
	}

	private void setButtonMoveUpEnable(boolean value) 
	{
		wndButtonMoveUp.setEnabled(value);
	}

	private void setButtonMoveDownEnable(boolean value) 
	{
		wndButtonMoveDown.setEnabled(value);
	}

	private void setMenuItemRemoveEnable(boolean value) 
	{
		wndMenuItemRemove.setEnabled(value);
	}
	
	public IAutoresponderRules getAutoresponderRules() 
	{
		return autos;
	}
	
	public void setAutoresponderRules(IAutoresponderRules rules) 
	{
		this.autos = rules;
	}
	
	
	private void editRule() throws CloneNotSupportedException 
	{
		int row = wndTable.getSelectedRow();
		if(row < 0 || row >= wndTable.getRowCount()) return;
		AutoresponderRule rule = (AutoresponderRule) wndTable.getTableModel().getItem(row);
		IAutoresponderRule result = openRuleWizard(rule.clone(), true);
		if(result == null) return;
		
 		wndTable.getTableModel().setItem(row, result);
 		wndTable.getTableModel().fireTableRowsUpdated(row,row);
		
	} // end of editRule
	
	private JPopupMenu createContextMenu(int row) 
	{
		boolean selected = row != -1;
		String enableDisableText = "Enable";
		if(selected)
		{
			IActionDesc item = wndTable.getTableModel().getItem(row);
			enableDisableText = item.isActive() ? "Disable" : "Enable";
		}
		boolean enableButtonUp = row!=0;
		boolean enableButtonDown = row!=wndTable.getRowCount()-1;
		
		JPopupMenu popup = new JPopupMenu();
		JMenuItem mi = new JMenuItem("Add rule...");
		mi.addActionListener(new ButtonAddAction());
		popup.add(mi);
		
		mi = new JMenuItem("Edit...");
		mi.addActionListener(new MenuItemEditAction());
		mi.setEnabled(selected);
		popup.add(mi);
		
		mi = new JMenuItem("Clone...");
		mi.addActionListener(new MenuItemCloneAction());
		mi.setEnabled(selected);
		popup.add(mi);
		
		popup.addSeparator();
		
		mi = new JMenuItem("Remove");
		mi.addActionListener(new MenuItemRemoveAction());
		mi.setEnabled(selected);
		popup.add(mi);

		mi = new JMenuItem("Remove All");
		mi.addActionListener(new MenuItemRemoveAllAction());
		popup.add(mi);
		
		popup.addSeparator();
		
		mi = new JMenuItem(enableDisableText);
		mi.addActionListener(new MenuItemEnableAction());
		mi.setEnabled(selected);
		popup.add(mi);

		mi = new JMenuItem("Enable all");
		mi.addActionListener(new MenuItemEnableDisableAllAction(true));
		popup.add(mi);
		
		mi = new JMenuItem("Disable all");
		mi.addActionListener(new MenuItemEnableDisableAllAction(false));
		popup.add(mi);
		
		popup.addSeparator();

		mi = new JMenuItem("Move up");
		mi.addActionListener(new ButtonMoveUpAction());
		mi.setEnabled(selected && enableButtonUp);
		popup.add(mi);
		
		mi = new JMenuItem("Move down");
		mi.addActionListener(new ButtonMoveDownAction());
		mi.setEnabled(selected && enableButtonDown);
		popup.add(mi);
		
		return popup;
	} // end of createContextMenu
	
	@Override
	public OnlineHelpUrl getHelpUrl() 
	{
		return OnlineHelpUrl.AUTORESPONDER_RULES_PANEL;
	} // end of getHelpUrl 


	/**
	 * Invoked when the target of the listener has changed its data.
	 */
	private final class TableRulesListener implements TableModelListener 
	{
		@Override
		public void tableChanged(TableModelEvent e) 
		{
			try
			{
				if(e instanceof TableSortingEvent) return;
				
				CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));
				CommandsDispatcher.getInstance().sendCommand(new CmdRefresh());
				
			} catch(Exception ex) {}
		} // end of tableChanged

	} // end of class TableRulesListener


	private final class MenuItemEnableDisableAllAction implements ActionListener 
	{
		private final boolean enable;

		
		public MenuItemEnableDisableAllAction(boolean enabled) 
		{
			this.enable = enabled;
		}


		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try 
			{
				for (int index = 0; index < tableModel.getRowCount(); ++index) 
				{
					tableModel.getItem(index);
					tableModel.setValueAt(enable, index, 0);
				}
			} catch (Exception ex) 
			{
				DlgMshException.showDialog(context, ex);
			}
		}

	} // end of class MenuItemEnableDisableAllAction


	private final class MenuItemCloneAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			IUIEnvContext env = context.get(IUIEnvContext.class);
			JMenuItem mi = (JMenuItem) e.getSource();
			try
			{
				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if(noLicense || license.getLicenseType().equals(LicenseType.DEMO))
				{
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}
					
				WaitCursor.show(mi);
				int selectedRow = wndTable.getSelectedRow();
				IAutoresponderRule selectedRule = tableModel.getItem(selectedRow);
				AutoresponderRule clonedRule = (AutoresponderRule) selectedRule.clone();
				
				clonedRule.setActionName(String.format("Clone of %s", selectedRule.getActionName()));
					
				IAutoresponderRule modifiedRule = openRuleWizard(clonedRule, true);
				if(modifiedRule == null) return;
				
		 		tableModel.addItem(modifiedRule);
		 		wndTable.changeSelection((wndTable.getRowCount()-1), 0, true, false);
			} catch(Exception e1)
			{
				DlgMshException.showDialog(context, e1,env.getAppName());
			}
			finally
			{
				WaitCursor.hide();
			}
		} // end of actionPerformed

	} // end of class MenuItemCloneAction


	private final class MenuItemEnableAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				int selectedRow = wndTable.getSelectedRow();
				AutoresponderRule auto = (AutoresponderRule) tableModel.getItem(selectedRow); 
				auto.setActive(!auto.isActive());
				tableModel.fireTableDataChanged();
				wndTable.changeSelection(selectedRow, 0, true, false);
			} catch(Exception e1)
			{
				DlgMshException.showDialog(context, e1, "Failed to enable rule.");
			}
		} // end of actionPerformed

	} // end of class MenuItemEnableAction


	private final class ButtonMoveDownAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				int selectedRow = wndTable.getSelectedRow();
				IAutoresponderRule auto = tableModel.getItem(selectedRow);
				tableModel.removeItem(selectedRow);
				selectedRow++;
				tableModel.addItem(selectedRow, auto);
				wndTable.changeSelection(selectedRow, 0, true, false);
			} catch(Exception ex)
			{
				DlgMshException.showDialog(context, ex, "Failed to move rule.");
			}
		} // end of actionPerformed

	} // end of class ButtonMoveDownAction


	private final class ButtonMoveUpAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				int selectedRow = wndTable.getSelectedRow();
				IAutoresponderRule auto = tableModel.getItem(selectedRow);
				tableModel.removeItem(selectedRow);
				selectedRow--;
				tableModel.addItem(selectedRow, auto);
				wndTable.changeSelection(selectedRow, 0, true, false);
			} catch(Exception ex)
			{
				DlgMshException.showDialog(context, ex, "Failed to move rule.");
			}
		} // end of actionPerformed

	} // end of class ButtonMoveUpAction


	private final class MenuItemRemoveAllAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				IUIEnvContext env = context.get(IUIEnvContext.class);
				JMenuItem source = (JMenuItem)e.getSource();
				int option = JOptionPane.showConfirmDialog(source, "Are you sure you want to remove all rules?", env.getAppName(), JOptionPane.YES_NO_OPTION);
				if( JOptionPane.YES_OPTION  != option) return;
				
				for (int index = (wndTable.getRowCount() - 1); index >= 0; index--) 
				{
					tableModel.removeItem(index);
				}
			} catch (Exception e1)
			{
				DlgMshException.showDialog(context, e1);
			}
		} // end of actionPerformed

	} // end of class MenuItemRemoveAllAction


	private final class ButtonActionsAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				JButton button = (JButton)e.getSource();
				wndPopupMenuActions.show(button, 0, button.getHeight());
			} catch(Exception ex)
			{
				DlgMshException.showDialog(context, ex);
			}
		} // end of actionPerformed

	} // end of class ButtonActionsAction


	private final class MenuItemRemoveAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				IUIEnvContext env = context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(env.getMainFrame(), "Are you sure you want to remove selected rule?", env.getAppName(), JOptionPane.YES_NO_OPTION);
				if( JOptionPane.YES_OPTION  != option) return;
				
				int selectedRow = wndTable.getSelectedRow();
				tableModel.removeItem(selectedRow);
				int newSelectedRow = (selectedRow >= wndTable.getRowCount()) ? wndTable.getRowCount()-1 : selectedRow; 
				wndTable.changeSelection(newSelectedRow, 0, true, false);
			} catch(Exception e1)
			{
				DlgMshException.showDialog(context, e1, "Failed to remove rule.");
			}
		} // end of actionPerformed

	} // end of class MenuItemRemoveAction


	private final class MenuItemEditAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			JMenuItem mi = (JMenuItem) e.getSource();
			IUIEnvContext env = context.get(IUIEnvContext.class);
			try
			{
				WaitCursor.show(mi);
			
				int selectedRow = wndTable.getSelectedRow();
				AutoresponderRule item = (AutoresponderRule) tableModel.getItem(selectedRow);
				IAutoresponderRule rule = openRuleWizard(item.clone(), true);
				if(rule == null) return;
				
		 		tableModel.setItem(selectedRow, rule);
		 		wndTable.changeSelection(selectedRow, 0, true, false);
			} catch(Exception e1)
			{
				DlgMshException.showDialog(context, e1,env.getAppName());
			}
			finally
			{
				WaitCursor.hide();
			}
			
		} // end of actionPerformed

	} // end of class MenuItemEditAction


	private final class ButtonAddAction implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent ev) 
		{
			try
			{
				boolean noLicense = Objects.isNull(license) || Objects.isNull(license.getLicenseType());
				if(noLicense || license.getLicenseType().equals(LicenseType.DEMO))
				{
					IUIEnvContext env = context.get(IUIEnvContext.class);
					DlgDemoMode dlg = new DlgDemoMode(env.getMainFrame(), context);
					dlg.showDialog();
				}
				
				IAutoresponderRule rule = openRuleWizard(createDefault(), false);
				if(rule == null) return;
				
		 		tableModel.addItem(rule);
		 		wndTable.changeSelection((wndTable.getRowCount()-1), 0, true, false);
			} catch (Exception ex)
			{
				IUIMessageHandler msg = context.get(IUIMessageHandler.class);
				msg.showException(ex);
			}
		} // end of actionPerformed

	} // end of class ButtonAddAction


	private final class MouseAutoTableAction extends MouseAdapter 
	{
		@Override
		public void mouseClicked(MouseEvent ev) 
		{
			try
			{
				if(ev.getClickCount() == 2)
				{
					editRule();
				}
			} catch(Exception ex)
			{
				IUIMessageHandler msg = context.get(IUIMessageHandler.class);
				msg.showException(ex);
			}
		} // end of mouseClicked

		@Override
		public void mousePressed(MouseEvent ev)
		{
			if (ev.isPopupTrigger())
			{
				mouseReleased(ev);
			}
		}

		@Override
		public void mouseReleased(MouseEvent ev) 
		{
			try
			{
				JTable table = (JTable) ev.getSource();
				int row = table.rowAtPoint(ev.getPoint());
				if (row >= 0 && row < table.getRowCount()) 
				{
					table.setRowSelectionInterval(row, row);
				} else {
					table.clearSelection();
				}
				if (ev.isPopupTrigger()) 
				{
					JPopupMenu popup = createContextMenu(row);
					popup.show(table, ev.getX(), ev.getY());
				}
			} catch(Exception ex)
			{
				IUIMessageHandler msg = context.get(IUIMessageHandler.class);
				msg.showException(ex);
			}
		} // end of mouseReleased

	} // end of class MouseAutoTableAction
	
	@Override
	public void dispose() {
		wndPanelRulesProcessingBanner.dispose();
		super.dispose();
	}

    @Generated
    public void setLicense(ILicense license) {
        this.license = license;
    }

}
