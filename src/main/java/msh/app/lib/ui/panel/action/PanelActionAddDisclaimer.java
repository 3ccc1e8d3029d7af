/*
 * Builds the settings panel for an action that appends a template as a disclaimer to a message
 * body. The constructor lays out a template combo box and two radio buttons that choose which
 * side's encoding is converted. It fills the combo from the template collection held in the
 * context and restores the template and encoding from the given description. getDesc reads the
 * same controls back into a new description, and updateControlsState tells the base panel's
 * listeners whether OK may be pressed, which needs a selected template.
 */
package msh.app.lib.ui.panel.action;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;

import msh.app.lib.EncodingConvertType;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class PanelActionAddDisclaimer extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = 4400414600771987894L;
	/**
	 * Groups the two encoding radio buttons so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();

	private IContext context;
	private JComboBox<ComboItem> wndComboBoxTemplate;
	private JRadioButton wndRadioEncodingFromMessage;
	private JRadioButton wndRadioEncodingFromDisclaimer;

	public PanelActionAddDisclaimer(IContext context, AddDisclaimerActionDesc desc) {
		super();
		this.context = context;
		var lblTemplates = new JLabel("Template:");
		lblTemplates.setDisplayedMnemonic('t');

		wndComboBoxTemplate = new JComboBox<>();

		wndRadioEncodingFromMessage = new JRadioButton("Convert disclaimer to message encoding (national characters could be garbled)");
		wndRadioEncodingFromMessage.setSelected(true);
		buttonGroup.add(wndRadioEncodingFromMessage);
		wndRadioEncodingFromMessage.setMnemonic('d');
		wndRadioEncodingFromDisclaimer = new JRadioButton("Convert message to disclaimer encoding (UTF-8)");
		buttonGroup.add(wndRadioEncodingFromDisclaimer);
		wndRadioEncodingFromDisclaimer.setMnemonic('m');

		var lblCharsetEncoding = new JLabel("Charset encoding:");
		var groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
												.addContainerGap()
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
														.addComponent(lblTemplates)
														.addComponent(wndComboBoxTemplate, 0, 1, Short.MAX_VALUE)))
										.addGroup(groupLayout.createSequentialGroup()
												.addContainerGap()
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
														.addComponent(lblCharsetEncoding)
														.addGroup(groupLayout.createSequentialGroup()
																.addGap(10)
																.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
																		.addComponent(wndRadioEncodingFromDisclaimer)
																		.addComponent(wndRadioEncodingFromMessage))))))
						.addContainerGap()));
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(lblTemplates)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(wndComboBoxTemplate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(lblCharsetEncoding)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(wndRadioEncodingFromMessage)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(wndRadioEncodingFromDisclaimer)
								.addContainerGap(1, Short.MAX_VALUE)));
		setLayout(groupLayout);

		// The collection is looked up by its class in the context; when it is absent the combo
		// stays empty and OK stays disabled.
		TemplateCollection templates = (TemplateCollection) context.get(TemplateCollection.class);
		if (templates != null) {
			// Adding the first item to an empty combo box model makes it the selection, so with
			// any template present something is selected even if the stored id is not found.
			templates.stream().forEach(t -> {
				wndComboBoxTemplate.addItem(new ComboItem(t));
			});
			// JComboBox selects the listed item that equals the freshly built ComboItem, which
			// matches by id ignoring case; an id that is not in the collection leaves the current
			// selection unchanged.
			templates.findById(desc.getTemplateId())
					.ifPresent(template -> {
						wndComboBoxTemplate.setSelectedItem(new ComboItem(template));
					});
		}

		// Only ENCODING_FROM_TEMPLATE selects the UTF-8 option; every other encoding type falls to
		// the default and selects conversion to the message encoding.
		switch (desc.getEncodingType()) {
		case ENCODING_FROM_TEMPLATE:
			wndRadioEncodingFromDisclaimer.setSelected(true);
			wndRadioEncodingFromMessage.setSelected(false);
			break;

		default:
			wndRadioEncodingFromDisclaimer.setSelected(false);
			wndRadioEncodingFromMessage.setSelected(true);
			break;
		}

		updateControlsState();
	}

	@Override
	public IActionDesc getDesc() {
		// Relies on a template being selected, which updateControlsState makes a condition for
		// enabling OK.
		ComboItem item = (ComboItem) wndComboBoxTemplate.getSelectedItem();
		// The radio pair maps back to the same enum the constructor switches on, so a description
		// saved here and reopened restores the same button.
		EncodingConvertType encoding =
				wndRadioEncodingFromMessage.isSelected() ?
						EncodingConvertType.ENCODING_FROM_MESSAGE :
						EncodingConvertType.ENCODING_FROM_TEMPLATE;
		return new AddDisclaimerActionDesc(item.getId(), encoding);
	}

	@Override
	public String getDescription() {
		return "Choose template which will be appended to message body.";
	}

	@Override
	public String getWindowTitle() {
		return "Add Disclaimer";
	}

	@Override
	public void updateControlsState() {
		// OK is enabled exactly when the combo has a selection.
		boolean enableButtonOK = true;

		if (wndComboBoxTemplate.getSelectedItem() == null) {
			enableButtonOK = false;
		}

		var event = new DescPanelEvent(this);
		event.enableButtonOK = enableButtonOK;
		super.fireUpdateControlsEvent(event);
	}

	/**
	 * Wraps a template for the combo box: the combo shows its name, and its id is what goes into
	 * the description.
	 */
	private class ComboItem {
		private String id;
		private String name;

		public ComboItem(Template t) {
			id = t.id();
			name = t.name();
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Matches items by id ignoring case, which lets setSelectedItem find a listed item from a
		 * newly built one.
		 */
		@Override
		public boolean equals(Object obj) {
			ComboItem oth = (ComboItem) obj;
			return StringHelper.equalsIgnoreCase(oth.getId(), id);
		}
	}
}
