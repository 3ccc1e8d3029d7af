/*
 * Builds a form that edits a message-header condition and writes the user's choices back into the
 * IMessageHeaderReqDesc it was given. The constructor creates the widgets, lays them out, fills
 * both combo boxes and loads the current name, value, condition type and search pattern. Every
 * combo change and every text edit goes through updateControlsState. That method enables the value
 * field only for the two value-based conditions and reports through an event whether OK may be
 * pressed. getDesc copies the trimmed field contents into the same description object and returns
 * it.
 */
package msh.app.lib.ui.panel.req;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.HeaderConditionType;
import msh.app.lib.req.desc.iface.IMessageHeaderReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.ComboItemSearchPatternType;

/**
 * Panel to get description of 'message header name has value' condition.
 */
public class PanelReqMessageHeader extends AbstractDescPanel<IReqDesc> {
	private static final long serialVersionUID = 1L;

	private final OnlineHelpUrl onlineHelpUrl;
	
	private JTextField wndTextFieldHeader;
	private JTextField wndTextFieldValue;
	private JComboBox<ComboBoxItem> wndComboBoxConditionMatch;
	/**
	 * The description passed to the constructor; getDesc mutates and returns this same instance
	 * rather than building a new one.
	 */
	private IMessageHeaderReqDesc thisReq = null;
	private IContext context;
	private JComboBox<ComboItemSearchPatternType> wndComboBoxMatchWith;

	private JLabel lblMatchHeaderWith;

	/**
	 * Process condition for 'message header' criteria.
	 * Implemented as user input panel.
	 * @param context 	Application context.
	 * @param desc 		Condition description.
	 */
	public PanelReqMessageHeader(IContext context, IMessageHeaderReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
		this.context = context;
		this.thisReq = desc;
		this.onlineHelpUrl = onlineHelpUrl;

		JLabel lblConditionMatch = new JLabel("Match message when:");
		lblConditionMatch.setDisplayedMnemonic('m');
		
		wndComboBoxConditionMatch = new JComboBox<>();
		// The value field's enabled state and the OK rule both depend on the condition type, so
		// every selection change must recompute them; this also fires when addItem auto-selects
		// the first entry during construction.
		wndComboBoxConditionMatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateControlsState();
			}
		});
		lblConditionMatch.setLabelFor(wndComboBoxConditionMatch);
		
		JLabel lblHeaderName = new JLabel("Header name:");
		lblHeaderName.setDisplayedMnemonic('h');
		
		wndTextFieldHeader = new JTextField();
		lblHeaderName.setLabelFor(wndTextFieldHeader);
		wndTextFieldHeader.setColumns(10);
		// Re-evaluates on every edit, because OK requires a non-blank header name.
		wndTextFieldHeader.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {updateControlsState();}
			public void insertUpdate(DocumentEvent e) {updateControlsState();}
			public void changedUpdate(DocumentEvent e) {updateControlsState();}
		});
				
		JLabel lblHeaderValue = new JLabel("Header value:");
		lblHeaderValue.setDisplayedMnemonic('V');
		
		wndTextFieldValue = new JTextField();
		lblHeaderValue.setLabelFor(wndTextFieldValue);
		wndTextFieldValue.setColumns(10);
		// Re-evaluates on every edit, because withValue and withoutValue require a non-blank value
		// before OK is enabled.
		wndTextFieldValue.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {updateControlsState();}
			public void insertUpdate(DocumentEvent e) {updateControlsState();}
			public void changedUpdate(DocumentEvent e) {updateControlsState();}
		});
		
		wndComboBoxMatchWith = new JComboBox<>();
			
		lblMatchHeaderWith = new JLabel("Match header name and value with:");
		lblMatchHeaderWith.setDisplayedMnemonic('a');
		
		// Places the two combos side by side on the top row, with their labels on the baseline row
		// above them; the text fields stretch across the full width (minimum 1, maximum
		// Short.MAX_VALUE).
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(wndComboBoxConditionMatch, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblConditionMatch))
							.addGap(18)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblMatchHeaderWith)
								.addComponent(wndComboBoxMatchWith, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)))
						.addComponent(wndTextFieldHeader, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(lblHeaderName)
						.addComponent(lblHeaderValue)
						.addComponent(wndTextFieldValue, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblConditionMatch)
						.addComponent(lblMatchHeaderWith))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndComboBoxConditionMatch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(wndComboBoxMatchWith, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addComponent(lblHeaderName)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextFieldHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblHeaderValue)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextFieldValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(1, Short.MAX_VALUE))
		);
		this.setLayout(groupLayout);

		// The items must be added before the setText calls below, because setText fires the
		// document listeners, which call updateControlsState and cast getSelectedItem(); on an
		// empty combo that is null and getType() would throw.
		wndComboBoxConditionMatch.addItem(new ComboBoxItem(HeaderConditionType.present));
		wndComboBoxConditionMatch.addItem(new ComboBoxItem(HeaderConditionType.notPresent));
		wndComboBoxConditionMatch.addItem(new ComboBoxItem(HeaderConditionType.withValue));
		wndComboBoxConditionMatch.addItem(new ComboBoxItem(HeaderConditionType.withoutValue));
		
		wndTextFieldHeader.setText(thisReq.getName());
		wndTextFieldValue.setText(thisReq.getValue());
		// The selection is matched by type in a loop because ComboBoxItem does not override
		// equals, so setSelectedItem with a fresh instance would never match; if no type matches,
		// the auto-selected first item (present) stays.
		for (int index = 0; index < wndComboBoxConditionMatch.getItemCount(); index++) {
			ComboBoxItem item = wndComboBoxConditionMatch.getItemAt(index);
			if (item.getType() == thisReq.getType()) {
				wndComboBoxConditionMatch.setSelectedIndex(index);
				break;
			}	
		}
			
		wndComboBoxMatchWith.addItem(new ComboItemSearchPatternType(SearchPatternType.EXACT));
		wndComboBoxMatchWith.addItem(new ComboItemSearchPatternType(SearchPatternType.WILDCARDS));
		wndComboBoxMatchWith.addItem(new ComboItemSearchPatternType(SearchPatternType.REGEX));
		// JComboBox finds the entry via the equals method of ComboItemSearchPatternType; if no
		// entry is equal, the current selection (the first item, EXACT) is kept.
		wndComboBoxMatchWith.setSelectedItem(new ComboItemSearchPatternType(thisReq.getSearchPattern()));
		
		// Ensures an initial state event is fired, because setText of an empty or null string
		// fires no document event.
		updateControlsState();
	}

	@Override
	public IReqDesc getDesc() {
		// Name and value are trimmed before storing, and the value is stored even when its field
		// is disabled for present/notPresent.
		ComboBoxItem item = (ComboBoxItem)wndComboBoxConditionMatch.getSelectedItem();
		thisReq.setType(item.getType());
		thisReq.setName(wndTextFieldHeader.getText().trim());
		thisReq.setValue(wndTextFieldValue.getText().trim());
		thisReq.setSearchPattern(((ComboItemSearchPatternType)wndComboBoxMatchWith.getSelectedItem()).getValue());
		return thisReq;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getWindowTitle() {
		return "Message Header";
	}

	@Override
	public void updateControlsState() {
		// Returns without effect if called before the condition combo has been created.
		if (wndComboBoxConditionMatch == null)
			return;
		HeaderConditionType way = ((ComboBoxItem)wndComboBoxConditionMatch.getSelectedItem()).getType();
		
		boolean enableButtonOK = false;
		boolean enableTextFieldValue = false;
		
		if (way == HeaderConditionType.withValue || way == HeaderConditionType.withoutValue)
			enableTextFieldValue = true;
		
		// Example: present with name "X-Spam" and empty value gives true; withValue with value "
		// " trims to empty and gives false.
		enableButtonOK = !wndTextFieldHeader.getText().trim().isEmpty()
			&& (!wndTextFieldValue.getText().trim().isEmpty() || (way != HeaderConditionType.withValue && way != HeaderConditionType.withoutValue));
		
		wndTextFieldValue.setEnabled(enableTextFieldValue);

		// The OK button is not touched directly; its desired state travels in the event to
		// whatever listens on this panel.
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = enableButtonOK;
		fireUpdateControlsEvent(event);
	}

	
	
	/**
	 * Pairs a HeaderConditionType with its display label; it has no equals override, so two items
	 * compare by identity.
	 */
	class ComboBoxItem {
		private HeaderConditionType way = null;
		
		public ComboBoxItem(HeaderConditionType w) {
			way = w;
		}
		
		@Override
		public String toString() {
			String str = "";
			switch (way) {
				case present:
				// Any constant not listed below, as well as present, is shown as "have Header".
				default:
					str = "have Header";
					break;
				case withoutValue:
					str = "have Header without value";
					break;
				case notPresent:
					str = "not have Header";
					break;
				case withValue:
					str = "have Header with value";
					break;
			}
			return str;
		}
		
		public HeaderConditionType getType() {
			return way;
		}
	}



	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}
}
