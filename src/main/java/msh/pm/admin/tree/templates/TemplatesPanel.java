/*
 * Swing content panel for viewing and managing message templates. The constructor takes the shared
 * TemplateCollection from the context and shows it as sorted rows in a TemplatesTable; the
 * selected row's HTML and plain text bodies appear in tabs on the right. Add, edit, clone and
 * remove actions change the collection and the table model together, and every table-model change
 * sends a dirty command for the server. The panel registers with the DataDispatcher when built and
 * unregisters in dispose; update requests directory attributes, and the attributes list that comes
 * back is passed to the compose dialogs.
 */
package msh.pm.admin.tree.templates;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import msh.app.lib.Rule;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.action.desc.AutoreplyMessageActionDesc;
import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.app.lib.autoresponderrules.IAutoresponderRule;
import msh.app.lib.autoresponderrules.IAutoresponderRules;
import msh.app.lib.disclaimerrules.IDisclaimerRule;
import msh.app.lib.disclaimerrules.IDisclaimerRules;
import msh.app.lib.policyrules.IPolicyRulesGroup;
import msh.app.lib.signaturerules.ISignatureRule;
import msh.app.lib.signaturerules.ISignatureRules;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.panel.content.templates.DlgTemplatePreview;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesRequest;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesResponse;
import msh.app.lib.ui.template.DlgTemplateCompose;
import msh.app.lib.ui.template.TemplateViewDto;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.SplitPaneHelper;
import msh.lib.ui.WaitCursor;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.html.DataImageHtmlEditorKit;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.lib.ui.panel.datareq.DataDispatcher;

public class TemplatesPanel extends AbstractContentPanel {

	private static final long serialVersionUID = -2193151003756031031L;

	private final JButton wndButtonPreview;
	private final IPolicyRulesGroup policyRules;
	private final ISignatureRules signatureRules;
	private final IDisclaimerRules disclaimerRules;
	private final IAutoresponderRules autoresponderRules;
	private IServerDesc serverDesc;
	private IContext context;

	/**
	 * Placeholder value only: the constructor replaces it with the collection held by the context,
	 * so this panel edits that shared instance.
	 */
	private TemplateCollection templateCollection = new TemplateCollection();

	private TemplatesTable wndTable;

	private JButton wndButtonAdd;

	/**
	 * Opens wndPopupMenuActions below itself rather than acting directly.
	 */
	private JButton wndButtonActions;
	private JEditorPane wndTextPaneHtml;
	private JTextPane wndTextPanePlain;

	/**
	 * Built once and reused by the Actions button, unlike the right-click menu, which
	 * createContextMenu builds fresh on each trigger.
	 */
	private JPopupMenu wndPopupMenuActions = new JPopupMenu();

	private JSplitPane wndSplitPane;

	private JMenuItem wndMenuItemEdit;

	private JMenuItem wndMenuItemClone;

	private JMenuItem wndMenuItemPreview;

	private JMenuItem wndMenuItemRemove;

	/**
	 * One instance shared by the header button, the Actions menu item and each context menu, so
	 * every preview entry point runs the same code.
	 */
	private ButtonPreviewActionListener buttonPreviewActionListener = new ButtonPreviewActionListener();

	/**
	 * Stays null until a directory attributes UPDATE response arrives in receive, so dialogs
	 * opened before then get a null list.
	 */
	private UsersAttributesList usersAttributesList;

	/**
	 * Create the panel.
	 */
	public TemplatesPanel(IContext context, IServerDesc serverDesc
			, IPolicyRulesGroup policyRules
			, ISignatureRules signatureRules
			, IDisclaimerRules disclaimerRules
			, IAutoresponderRules autoresponderRules)
	{
		this.context = context;
		this.serverDesc = serverDesc;
		this.policyRules = policyRules;
		this.signatureRules = signatureRules;
		this.disclaimerRules = disclaimerRules;
		this.autoresponderRules = autoresponderRules;

		wndSplitPane = new JSplitPane();
		wndSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		wndSplitPane.setDividerSize(5);
		wndSplitPane.setBorder(null);
		wndSplitPane.setPreferredSize(new Dimension(10, 10));
		wndSplitPane.setMinimumSize(new Dimension(10, 10));
		// Puts the divider at half the pane's width, giving the table and the preview equal space.
		SplitPaneHelper.setDividerLocation(wndSplitPane, 0.5);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setBorder(null);
		wndSplitPane.setLeftComponent(leftPanel);
		leftPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel northPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) northPanel.getLayout();
		flowLayout.setVgap(10);
		flowLayout.setAlignment(FlowLayout.LEFT);
		leftPanel.add(northPanel, BorderLayout.NORTH);
		
		JPanel buttonsPanel = new JPanel();
		northPanel.add(buttonsPanel);
		buttonsPanel.setLayout(new GridLayout(1, 0, 5, 0));
		
		wndButtonAdd = new JButton("Add Template...");
		wndButtonAdd.addActionListener(new ButtonAddActionListener());
		buttonsPanel.add(wndButtonAdd);
		
		wndButtonActions = new JButton("Actions");
		wndButtonActions.setIcon(MshIcon.ARROW_DOWN_MENU);
		wndButtonActions.addActionListener(new ButtonActionsActionListener());
		buttonsPanel.add(wndButtonActions);
		
		JScrollPane tableScrollPane = new JScrollPane();
		// A top-only gray line separates the table from the button row above it.
		tableScrollPane.setBorder(new MatteBorder(1, 0, 0, 0, (Color) Color.GRAY));
		leftPanel.add(tableScrollPane, BorderLayout.CENTER);
		
		// Rows are TemplateViewDto snapshots sorted by the NATURAL comparator; lookups by id go
		// back to this collection for the full template.
		this.templateCollection = context.get(TemplateCollection.class);
		List<TemplateViewDto> templatesList = templateCollection.stream()
				.map(TemplateViewDto::from)
				.sorted(TemplateViewDto.NATURAL)
				.collect(Collectors.toList());
		
		wndTable = new TemplatesTable(templatesList);
		wndTable.addMouseListener(new MouseAdapterExtension());
		tableScrollPane.setViewportView(wndTable);

		JPanel rightPanel = new JPanel();
		rightPanel.setBorder(null);
		wndSplitPane.setRightComponent(rightPanel);
		rightPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel previewHeaderPanel = new JPanel();
		previewHeaderPanel.setPreferredSize(new Dimension(10, 45));
		rightPanel.add(previewHeaderPanel, BorderLayout.NORTH);
		
		JLabel wndLabelTemplatesPreview = new JLabel("Templates:");
		
		wndButtonPreview = new JButton("Preview with attributes");
		wndButtonPreview.addActionListener(buttonPreviewActionListener);
		GroupLayout groupLayout = new GroupLayout(previewHeaderPanel);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(wndLabelTemplatesPreview)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 247, Short.MAX_VALUE)
					.addComponent(wndButtonPreview)
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(wndLabelTemplatesPreview)
						.addComponent(wndButtonPreview))
					.addContainerGap())
		);
		// The flexible gap of 247 pushes the preview button to the right edge, and the BASELINE
		// group keeps the label and button text on one line.
		previewHeaderPanel.setLayout(groupLayout);		
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		rightPanel.add(tabbedPane, BorderLayout.CENTER);
		
		JPanel panelHtmlPreview = new JPanel();
		tabbedPane.addTab("Html", null, panelHtmlPreview, null);
		panelHtmlPreview.setLayout(new BorderLayout(0, 0));
		
		JScrollPane panel = new JScrollPane();
		panelHtmlPreview.add(panel, BorderLayout.CENTER);
		
		wndTextPaneHtml = new JEditorPane();
		wndTextPaneHtml.setEditable(false);
		wndTextPaneHtml.setContentType("text/html");
		// DataImageHtmlEditorKit replaces the default HTML kit, so the preview renders with that
		// kit rather than the stock one.
		wndTextPaneHtml.setEditorKit(new DataImageHtmlEditorKit());
		wndTextPaneHtml.setBackground(Color.white);
		panel.setViewportView(wndTextPaneHtml);
		
		JPanel panelPlainPreview = new JPanel();
		tabbedPane.addTab("Text", null, panelPlainPreview, null);
		panelPlainPreview.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		panelPlainPreview.add(scrollPane, BorderLayout.CENTER);
		
		wndTextPanePlain = new JTextPane();
		wndTextPanePlain.setFont(new Font("Courier New", Font.PLAIN, 12));
		wndTextPanePlain.setEditable(false);
		wndTextPanePlain.setBackground(Color.white);
		scrollPane.setViewportView(wndTextPanePlain);

		// Each selection change refreshes the menu states and the preview panes.
		wndTable.getSelectionModel().addListSelectionListener(
				(ListSelectionEvent evt) -> updateControlsState());

		// This listener marks the server configuration dirty whenever rows are added, replaced or
		// removed.
		wndTable.getTableModel().addTableModelListener(new TableModelListenerImpl());
		setLayout(new BorderLayout(0, 0));
		add(wndSplitPane);

		// These menu items are created after the selection listener above. updateControlsState
		// therefore guards against wndMenuItemEdit still being null.
		wndMenuItemEdit = new JMenuItem("Edit...");
		wndMenuItemEdit.addActionListener(new ButtonEditActionListener());
		wndPopupMenuActions.add(wndMenuItemEdit);

		wndMenuItemClone = new JMenuItem("Clone...");
		wndMenuItemClone.addActionListener(new ButtonCloneActionListener());
		wndPopupMenuActions.add(wndMenuItemClone);

		wndPopupMenuActions.add(new JSeparator());
		wndMenuItemPreview = new JMenuItem("Preview with attributes");
		wndMenuItemPreview.addActionListener(buttonPreviewActionListener);
		wndPopupMenuActions.add(wndMenuItemPreview);

		wndPopupMenuActions.add(new JSeparator());
		wndMenuItemRemove = new JMenuItem("Remove");
		wndMenuItemRemove.addActionListener(new ButtonRemoveActionListener());
		wndPopupMenuActions.add(wndMenuItemRemove);
		
		JMenuItem wndMenuItemRemoveAll = new JMenuItem("Remove All");
		wndMenuItemRemoveAll.addActionListener(new ButtonRemoveAllActionListener());
		wndPopupMenuActions.add(wndMenuItemRemoveAll);
		
		// Must be paired with the unregister call in dispose, otherwise the dispatcher keeps a
		// reference to this panel.
		DataDispatcher.getInstance().registerResponseListener(this);

		wndTable.sort();

		// Selects and shows the first row so the preview is filled at once. This is skipped for an
		// empty collection, where row 0 would not exist.
		if ( !templateCollection.isEmpty() ) {
			wndTable.setRowSelectionInterval(0, 0);
			wndTable.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		}
		
		updateControlsState();
	}

	/**
	 * Builds one HTML line per rule whose actions reference the template's id, tagged [Policy],
	 * [Signature], [Disclaimer] or [Autoresponder] with the rule's action name in bold. Returns
	 * empty when no rule matches, so callers can skip the warning. For example, one signature rule
	 * using the template gives "[Signature] <b>name</b><br>".
	 */
	private Optional<String> buildMessage(TemplateViewDto templateViewDto) {
		StringBuilder builder = new StringBuilder();
		
		// Policy rules are nested one level deeper than the other three kinds: a group's actions
		// hold Rule objects, and each Rule's actions are then checked for new-message or forward
		// descriptors.
		for (IActionDesc policyGroupActions : policyRules.getActions()) {
			IActionDescCollection groupActions = policyGroupActions.getActions();
			for (IActionDesc groupAction : groupActions) {
				if (groupAction instanceof Rule policyRule) {
					IActionDescCollection ruleActions = policyRule.getActions();
					for (IActionDesc ruleAction : ruleActions) {
						if (ruleAction instanceof NewMessageActionDesc desc) {
							if (desc.getTemplateId().equals(templateViewDto.id()))
								builder.append("[Policy] <b>%s</b><br>".formatted(policyRule.getActionName()));
						} else if (ruleAction instanceof ForwardMessageActionDesc desc) {
							if (desc.getTemplateId().equals(templateViewDto.id()))
								builder.append("[Policy] <b>%s</b><br>".formatted(policyRule.getActionName()));
						}
					}
				}
			}
		}
		
		for (IActionDesc signatureAction : signatureRules.getActions()) {
			if (signatureAction instanceof ISignatureRule signatureRule) {
				IActionDescCollection signatureRuleActions = signatureRule.getActions();
				for (IActionDesc signatureRuleAction : signatureRuleActions) {
					if (signatureRuleAction instanceof AddSignatureActionDesc addActionDesc)
						if (addActionDesc.getTemplateId().equals(templateViewDto.id()))
								builder.append("[Signature] <b>%s</b><br>".formatted(signatureRule.getActionName()));
				}
			}
		}

		for (IActionDesc disclaimerAction : disclaimerRules.getActions()) {
			if (disclaimerAction instanceof IDisclaimerRule disclaimerRule) {
				IActionDescCollection disclaimerRuleActions = disclaimerRule.getActions();
				for (IActionDesc disclaimerRuleAction : disclaimerRuleActions) {
					if (disclaimerRuleAction instanceof AddDisclaimerActionDesc addActionDesc)
						if (addActionDesc.getTemplateId().equals(templateViewDto.id()))
								builder.append("[Disclaimer] <b>%s</b><br>".formatted(disclaimerRule.getActionName()));
				}
			}
		}

		for (IActionDesc autoresponderAction : autoresponderRules.getActions()) {
			if (autoresponderAction instanceof IAutoresponderRule autoresponderRule) {
				IActionDescCollection autoresponderRuleActions = autoresponderRule.getActions();
				for (IActionDesc autoresponderRuleAction : autoresponderRuleActions) {
					if (autoresponderRuleAction instanceof AutoreplyMessageActionDesc autoreplyActionDesc)
						if (autoreplyActionDesc.getTemplateId().equals(templateViewDto.id()))
								builder.append("[Autoresponder] <b>%s</b><br>".formatted(autoresponderRule.getActionName()));
				}
			}
		}
		
		// An empty builder means no reference was found anywhere, which maps to Optional.empty
		// rather than an empty string.
		return builder.isEmpty() ? Optional.empty() : Optional.of(builder.toString());
	}
	
	/**
	 * Edits the selected row's template in a compose dialog. If the id is no longer in the
	 * collection, the dialog starts from an empty template. On OK the result is stored in the
	 * collection and replaces the selected table row; a cancel changes nothing.
	 */
	private void editTemplateAction() {
		try {
			TemplateViewDto templateViewDto = wndTable.getSelectedTemplate();
			Optional<Template> templateOptional = templateCollection.findById(templateViewDto.id());
			
			DlgTemplateCompose dlgTemplateCompose = new DlgTemplateCompose(context
					, templateOptional.orElseGet(Template::createEmpty), usersAttributesList);

			if ( dlgTemplateCompose.showDialogAndResultNotOK() )
				return;

			Template template = dlgTemplateCompose.getTemplate();
			templateCollection.putTemplate(template);
			wndTable.replaceSelectedTemplate(TemplateViewDto.from(template));
			updateControlsState();

		} catch ( Exception ex ) {
			context.get(IUIMessageHandler.class).showException(ex);
		}
	}
	
	/**
	 * Opens the compose dialog on a new empty template; only a DialogResult of OK stores the
	 * result and appends a row.
	 */
	private void addTemplateAction() {
		try {
			DlgTemplateCompose dlgTemplateCompose = new DlgTemplateCompose(context
					, Template.createEmpty(), usersAttributesList);

			if ( dlgTemplateCompose.showDialog() != DialogResult.OK )
				return;

			Template template = dlgTemplateCompose.getTemplate();
			templateCollection.putTemplate(template);
			wndTable.addTemplate(TemplateViewDto.from(template));
			updateControlsState();

		} catch ( Exception ex ) {
			context.get(IUIMessageHandler.class).showException(ex);
		}
	}
	
	@Override
	public void dispose() {
		// Undoes the registration made in the constructor.
		DataDispatcher.getInstance().unregisterResponseListener(this);
	}

	@Override
	public String getTitle() {
		return "Templates";
	}

	/**
	 * Deferred with invokeLater so it runs on the event thread after the current selection or
	 * model change has settled. Edit, Clone, Remove and both preview controls are enabled only
	 * when exactly one row is selected. With two rows selected they are disabled, but the panes
	 * still show the first selected row.
	 */
	private void updateControlsState() {
		SwingUtilities.invokeLater(() -> {
			// Skips the update if the menu items have not been created yet.
			if ( Objects.isNull(wndMenuItemEdit) )
				return;
			int count = wndTable.getSelectedRowCount();
			final boolean enableEdit = count == 1;
			wndMenuItemEdit.setEnabled(enableEdit);
			wndMenuItemClone.setEnabled(enableEdit);
			wndMenuItemRemove.setEnabled(enableEdit);

			int row = wndTable.getSelectedRow();
			// No selection (-1) clears both panes.
			if ( row == -1 ) {
				wndTextPaneHtml.setText("");
				wndTextPanePlain.setText("");
			} else {
				// The view row is converted to a model index because sorting can reorder the
				// displayed rows.
				TemplateViewDto templateViewDto = wndTable.getTableModel().getItemAt(wndTable.convertRowIndexToModel(row));
				templateCollection.findById(templateViewDto.id())
						.ifPresent((Template testTemplate) -> {
									// The content type is set again before each setText, so each
									// pane keeps its intended HTML or plain interpretation.
									wndTextPaneHtml.setContentType("text/html");
									wndTextPaneHtml.setText(testTemplate.html().content());
									wndTextPanePlain.setContentType("text/plain");
									wndTextPanePlain.setText(testTemplate.text().content());
							});
			}
			
			wndButtonPreview.setEnabled(enableEdit);
			wndMenuItemPreview.setEnabled(enableEdit);			
		});
	}

	/**
	 * Builds a new context menu for the row under the pointer. Row-specific items are enabled only
	 * when row is not -1. Add Template and Remove All stay enabled even with no row, so a click on
	 * empty table space still offers them.
	 */
	private JPopupMenu createContextMenu(int row) {
		boolean selected = row != -1;
		
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuItem;
		
		menuItem = new JMenuItem("Add Template...");
		menuItem.addActionListener(new ButtonAddActionListener());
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
		
		menuItem = new JMenuItem("Preview with attributes");
		menuItem.addActionListener(buttonPreviewActionListener);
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

		return popup;
	}

	@Override
	public void update() throws Exception {
		// Asks the dispatcher for directory attributes for this server. The answer comes back
		// through receive rather than as a return value.
		DataDispatcher.getInstance().sendRequest(DirectoryAttributesRequest.forServer(serverDesc));
	}

	/**
	 * UPDATE stores the attributes list for later compose dialogs; ERROR shows the exception the
	 * response carries. Any other type is ignored, and failures during handling are shown in the
	 * same error dialog.
	 */
	private void receive(DirectoryAttributesResponse directoryAttributesResponse) {
		try {
			switch ( directoryAttributesResponse.getType() ) {
			case UPDATE:
				this.usersAttributesList = directoryAttributesResponse.getUsersAttributesList();
				break;
			case ERROR:
				DlgMshException.showDialog(context, directoryAttributesResponse.getException()
						, "Error while getting users attributes.");
				break;
			default:
				break;
			}
		} catch ( Exception ex ) {
			DlgMshException.showDialog(context, ex, "Error while getting users attributes.");
		}
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.TEMPLATES_PANEL;
	}

	public TemplateCollection getTemplateCollection() {
		return templateCollection;
	}

	private final class TableModelListenerImpl implements TableModelListener {
		/**
		 * Any model event, including a full clear, sends CmdDirty for this panel's server. A
		 * failure to send is swallowed so it cannot interrupt the table update.
		 */
		public void tableChanged(TableModelEvent event) {
			try {
				CommandsDispatcher.getInstance().sendCommand(new CmdDirty(serverDesc));
			} catch ( Exception ex ) {
			}
		}
	}

	private final class ButtonRemoveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				TemplateViewDto templateViewDto = wndTable.getSelectedTemplate();

				// check if template is in use
				Optional<String> result = buildMessage(templateViewDto);
				result.ifPresent(message ->
						context.getAs(IUIMessageHandler.class)
							.showInformationMessage("<html>There are rules which uses this template:<br> %s</html>"
						.formatted(message)));
				
				int option = JOptionPane.showConfirmDialog(
						env.getMainFrame(),
						String.format(
								"<html>Are you sure you want to remove selected template?<br><b>%s</b></html>",
								templateViewDto.name()), env.getAppName(),
								JOptionPane.YES_NO_OPTION);
				// JOptionPane returns 0 for YES_OPTION; No or closing the dialog leaves the
				// template in place.
				if ( 0 != option )
					return;

				// The collection entry is removed by id before the table row, so both stay in step
				// if the table call succeeds.
				templateCollection.removeById(templateViewDto.id());
				wndTable.removeSelectedTemplate();
				updateControlsState();

			} catch ( Exception ex ) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class ButtonRemoveAllActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				IUIEnvContext env = context.get(IUIEnvContext.class);
				int option = JOptionPane.showConfirmDialog(
						env.getMainFrame(),
						"Are you sure you want to remove all templates?", env.getAppName(),
								JOptionPane.YES_NO_OPTION);
				if ( 0 != option )
					return;

				// Clears the shared collection and then the table. Unlike single removal, it does
				// not check whether rules reference any template.
				templateCollection.clear();
				wndTable.removeAllTemplates();
				updateControlsState();

			} catch ( Exception ex ) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class ButtonEditActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			editTemplateAction();
		}
	}

	private final class ButtonAddActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			addTemplateAction();
		}
	}

	private final class MouseAdapterExtension extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// A double-click on a selected row edits it, while a double-click that leaves no row
			// selected starts adding a new template.
			if ( e.getClickCount() == 2 ) {
				if ( wndTable.getSelectedRow() != -1 ) {
					editTemplateAction();
				} else {
					addTemplateAction();
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent ev) {
			// Platforms differ on whether the popup trigger fires on press or on release, so a
			// press that is the trigger is handled by mouseReleased, as a release would be.
			if (ev.isPopupTrigger()) {
				mouseReleased(ev);
			}
		}

		public void mouseReleased(MouseEvent ev) {
			try {
				JTable table = (JTable) ev.getSource();

				// The row under the pointer is selected before the menu appears, so menu actions
				// apply to the row that was right-clicked. A click outside any row (-1) clears the
				// selection.
				int row = table.rowAtPoint(ev.getPoint());
				if ( row >= 0 && row < table.getRowCount() ) {
					table.setRowSelectionInterval(row, row);
				} else {
					table.clearSelection();
				}

				if ( ev.isPopupTrigger() ) {
					JPopupMenu popup = createContextMenu(row);
					popup.show(table, ev.getX(), ev.getY());
				}

			} catch ( Exception ex ) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class ButtonActionsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				JButton button = (JButton) e.getSource();
				// Passing the button's height as the y offset places the menu directly under the
				// button.
				wndPopupMenuActions.show(button, 0, button.getHeight());
			} catch ( Exception ex ) {
				context.get(IUIMessageHandler.class).showException(ex);
			}
		}
	}

	private final class ButtonCloneActionListener implements ActionListener {
		/**
		 * Copies the selected template under a new id with the name "Clone of " plus the original
		 * name, for example "Clone of Footer". It then opens the copy for editing and adds it as a
		 * new row only if the dialog returns OK. The original template is not changed.
		 */
		public void actionPerformed(ActionEvent e) {
			// The cast assumes a menu item triggered the clone, which holds for both the Actions
			// menu and the context menu.
			JMenuItem source = (JMenuItem) e.getSource();
			try {
				WaitCursor.show(source);

				TemplateViewDto selectedTemplateViewDto =
						wndTable.getSelectedTemplate();
				Template template = templateCollection
						.findById(selectedTemplateViewDto.id())
						.orElseGet(Template::createEmpty);
				String clonedName = "Clone of %s".formatted(template.name());
				Template clonedTemplate = Template
						.cloneWithNewIdAndName(template, clonedName);

				DlgTemplateCompose dlgTemplateCompose = new DlgTemplateCompose(context
						, clonedTemplate, usersAttributesList);

				if ( dlgTemplateCompose.showDialogAndResultNotOK() )
					return;

				Template templateModified = dlgTemplateCompose.getTemplate();
				templateCollection.putTemplate(templateModified);
				wndTable.addTemplate(TemplateViewDto.from(templateModified));
				updateControlsState();

			} catch ( Exception ex ) {
				context.get(IUIMessageHandler.class).showException(ex);
			} finally {
				// Runs on every path, including the early return on cancel, so the wait cursor
				// does not stay visible.
				WaitCursor.hide();
			}
		}
	}

	private final class ButtonPreviewActionListener
	implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				IUIEnvContext envContext = context.get(IUIEnvContext.class);

				// The selected view row is mapped to the model row before use, because the table
				// can be sorted.
				int selectedRow = wndTable.convertRowIndexToModel(wndTable.getSelectedRow());
				if ( selectedRow == -1 )
					return;

				TemplateViewDto templateDesc = wndTable.getTableModel().getItemAt(selectedRow);

				templateCollection.findById(templateDesc.id()).ifPresent((Template template) -> {
					// The preview dialog is parented to the main frame and gets the server
					// description along with the template.
					DlgTemplatePreview dlgTemplatePreview = new DlgTemplatePreview(envContext.getMainFrame(), context, serverDesc);
					dlgTemplatePreview.setTemplateDesc(template);
					dlgTemplatePreview.showDialog();
				});

			} catch ( Exception ex ) {
				context.get(IUIMessageHandler.class).showException(ex);
			} finally {
				WaitCursor.hide();
			}
		}
	}
}
