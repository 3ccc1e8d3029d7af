/*
 * Builds a form for a keyword-search condition: the text to look for, where to look (subject, body
 * or both) and how to match (exact, wildcards or regex). The constructor lays out the widgets,
 * fills both combos, selects the entries matching the given description and loads its pattern.
 * Edits in the text area call updateControlsState, which reports through an event that OK is
 * allowed only when the trimmed pattern is non-empty. getDesc reads the widgets into a new
 * MessageKeywordSearchingReqDesc each time and leaves the one passed in unchanged.
 */
package msh.app.lib.ui.panel.req;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.SearchKeywordsInType;
import msh.app.lib.req.desc.MessageKeywordSearchingReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.ComboItemSearchPatternType;

/**
 * Panel to get description of 'mail content searching' condition.
 */
public class PanelReqMessageKeywordSearching extends AbstractDescPanel<IReqDesc> {
	private static final long serialVersionUID = 1L;

	private final OnlineHelpUrl onlineHelpUrl;
	
	private IContext context;

	private JComboBox<SearchInComboItem> wndComboSearchIn;
	private JComboBox<ComboItemSearchPatternType> wndComboMatchWith;
	/**
	 * Holds the keyword pattern text, not an address.
	 */
	private JTextArea wndTextFieldAddress;

	/**
	 * Create panel for content searching condition.
	 * @param context 		Application context.
	 * @param req 			Filter condition description.
	 */
	public PanelReqMessageKeywordSearching(IContext context, MessageKeywordSearchingReqDesc req, OnlineHelpUrl onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;
		this.setPreferredSize(new Dimension(372, 200));
		this.context = context;
		
		JLabel wndLabelEmail = new JLabel("Specify word or phrase:");
		wndLabelEmail.setDisplayedMnemonic('p');
		
		JLabel lblSearchIn = new JLabel("Search in:");
		lblSearchIn.setDisplayedMnemonic('i');
		
		wndComboSearchIn = new JComboBox<SearchInComboItem>();
		
		wndComboMatchWith = new JComboBox<ComboItemSearchPatternType>();

		JLabel lblMatchTextUsing = new JLabel("Match text with:");
		lblMatchTextUsing.setDisplayedMnemonic('m');

		JScrollPane scrollPane = new JScrollPane();
		
		GroupLayout groupLayout = new GroupLayout(this);
		// The two combos share the top row at a fixed width of 174, and the scroll pane holding
		// the pattern area takes all remaining width and height.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblSearchIn)
								.addComponent(wndComboSearchIn, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblMatchTextUsing)
								.addComponent(wndComboMatchWith, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)))
						.addComponent(wndLabelEmail))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(12)
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblMatchTextUsing)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndComboMatchWith, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblSearchIn)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndComboSearchIn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addGap(18)
					.addComponent(wndLabelEmail)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		// The text area is created after the groups are defined; the layout refers only to
		// scrollPane, and the area is placed inside it by setViewportView below.
		wndTextFieldAddress = new JTextArea();
		wndTextFieldAddress.setLineWrap(true);
		// Consumes Enter at key press, so typing Enter does not insert a line break; the area
		// wraps long text instead.
		wndTextFieldAddress.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ev) {
				if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
					ev.consume();
				}
			}
		});
		
		// Each edit recomputes whether OK is allowed.
		wndTextFieldAddress.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {updateControlsState();}
			public void insertUpdate(DocumentEvent e) {updateControlsState();}
			public void changedUpdate(DocumentEvent e) {updateControlsState();}
		});

		scrollPane.setViewportView(wndTextFieldAddress);
		this.setLayout(groupLayout);
		
		wndComboSearchIn.addItem(new SearchInComboItem(SearchKeywordsInType.SUBJECT));
		wndComboSearchIn.addItem(new SearchInComboItem(SearchKeywordsInType.BODY));
		wndComboSearchIn.addItem(new SearchInComboItem(SearchKeywordsInType.SUBJECT_BODY));
		// A fresh item selects the matching entry because SearchInComboItem.equals compares only
		// the type.
		wndComboSearchIn.setSelectedItem(new SearchInComboItem(req.getSearchIn()));
			

		wndComboMatchWith.addItem(new ComboItemSearchPatternType(SearchPatternType.EXACT));
		wndComboMatchWith.addItem(new ComboItemSearchPatternType(SearchPatternType.WILDCARDS));
		wndComboMatchWith.addItem(new ComboItemSearchPatternType(SearchPatternType.REGEX));
		// This relies on the equals method of ComboItemSearchPatternType; if no entry is equal,
		// JComboBox keeps the first item, EXACT.
		wndComboMatchWith.setSelectedItem(new ComboItemSearchPatternType(req.getSearchPatternType()));

		// The pattern is loaded last, and the explicit call follows because an empty or null
		// pattern fires no document event, so the initial OK state would otherwise never be
		// reported.
		wndTextFieldAddress.setText(req.getPattern());
		updateControlsState();
	}

	@Override
	public IReqDesc getDesc() {
		// A new object is built on each call, so the req passed to the constructor is not
		// modified; the pattern is stored trimmed.
		MessageKeywordSearchingReqDesc desc = new MessageKeywordSearchingReqDesc();
		desc.setPattern(wndTextFieldAddress.getText().trim());
		desc.setSearchPatternType(((ComboItemSearchPatternType)wndComboMatchWith.getSelectedItem()).getValue());
		desc.setSearchIn(((SearchInComboItem)wndComboSearchIn.getSelectedItem()).getValue());
		return desc;
	}

	@Override
	public String getDescription() {
		return "This condition matches messages where text pattern in the Body or Subject field match. " +
			"You can use Exact Match, Wildcards or Regular Expression to search for word or phrase. " +
			"Matching is case insensitive.";
	}

	@Override
	public void updateControlsState() {
		DescPanelEvent event = new DescPanelEvent(this);
		// Example: "   " trims to empty, so OK is disabled; " spam " enables it.
		event.enableButtonOK = !wndTextFieldAddress.getText().trim().isEmpty();
		fireUpdateControlsEvent(event);
	}

	
	@Override
	public String getWindowTitle() {
		return "Message Subject or Body contains";
	}



	/**
	 * Pairs a SearchKeywordsInType with its display label and compares by type, so a newly made
	 * item can select an existing entry.
	 */
	private class SearchInComboItem {
		private final SearchKeywordsInType type;
		
		public SearchInComboItem(SearchKeywordsInType type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			switch (type) {
				case BODY:
					return "Body";
				case SUBJECT:
					return "Subject";
				case SUBJECT_BODY:
					return "Subject and Body";
			}
			// Reached only for a constant missing from the switch, which is then shown as "Body".
			return "Body";
		}

		public SearchKeywordsInType getValue() {
			return type;
		}

		@Override
		public boolean equals(Object obj) {
			// A non-item argument falls back to identity comparison from Object.
			if (!(obj instanceof SearchInComboItem)) {
				return super.equals(obj);
			}
			
			SearchInComboItem oth = (SearchInComboItem) obj;
			return type == oth.getValue();
		}
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}
}
