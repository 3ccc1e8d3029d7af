/*
 * Builds the settings panel for an action that adds an attachment to a message, either one picked
 * from stored attachments or a file given by an absolute path on the mail server. Two grouped
 * radio buttons choose the source, and each enables only its own input, the combo box of stored
 * attachments or the path field. The constructor fills the combo from the context and restores the
 * chosen source from the description. It then wires every control to updateControlsState, which
 * toggles the inputs and reports whether OK may be pressed. getDesc builds a description from
 * whichever source is selected.
 */
package msh.app.lib.ui.panel.action;

import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class PanelActionAttachAdd extends AbstractDescPanel<IActionDesc> {
	private static final long serialVersionUID = -3706790467153434418L;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Selected by default, so a new or path-less description opens on the stored-attachment
	 * choice.
	 */
	private final JRadioButton wndRadioStoredAttachment = new JRadioButton("Stored attachment:");
	private final JRadioButton wndRadioServerPath;
	private final JComboBox<ComboItem> wndComboBoxAttachment;
	private final JTextField wndTextFieldFilePath;

	public PanelActionAttachAdd(IContext context, AttachAddActionDesc desc) {
		super();

		wndRadioStoredAttachment.setMnemonic('s');
		wndRadioStoredAttachment.setSelected(true);
		buttonGroup.add(wndRadioStoredAttachment);

		wndComboBoxAttachment = new JComboBox<>();
		wndRadioServerPath = new JRadioButton("Absolute file path on mail server:");
		wndRadioServerPath.setMnemonic('a');
		buttonGroup.add(wndRadioServerPath);

		wndTextFieldFilePath = new JTextField();
		wndTextFieldFilePath.setColumns(10);
		var groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(wndRadioStoredAttachment)
										.addGroup(groupLayout.createSequentialGroup()
												.addGap(21)
												.addComponent(wndComboBoxAttachment, 0, 1, Short.MAX_VALUE))
										.addComponent(wndRadioServerPath)
										.addGroup(groupLayout.createSequentialGroup()
												.addGap(21)
												.addComponent(wndTextFieldFilePath, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)))
								.addContainerGap()));
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(wndRadioStoredAttachment)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(wndComboBoxAttachment, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(wndRadioServerPath)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(wndTextFieldFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(1, Short.MAX_VALUE)));
		setLayout(groupLayout);

		StoredAttachmentCollection attachments = (StoredAttachmentCollection) context.get(StoredAttachmentCollection.class);
		// Without a collection in the context the combo stays empty, and OK stays disabled while
		// the stored choice is active.
		if (Objects.nonNull(attachments)) {
			attachments.stream()
					.forEach(a -> wndComboBoxAttachment.addItem(new ComboItem(a)));
		}

		// A null description keeps the defaults: stored attachment selected, the first listed
		// attachment chosen and the path empty.
		if (Objects.nonNull(desc)) {
			if (desc.isStoredAttachment()) {
				wndRadioStoredAttachment.setSelected(true);
				if (Objects.nonNull(attachments)) {
					// The selection matches by id ignoring case through ComboItem.equals; an
					// unknown id leaves the first attachment selected.
					attachments.findById(desc.getAttachmentId())
							.ifPresent(a -> wndComboBoxAttachment.setSelectedItem(new ComboItem(a)));
				}
			} else {
				// A description that is not for a stored attachment but has a null or empty path
				// keeps the stored-attachment radio selected and shows no path.
				if (!StringHelper.isNullOrEmpty(desc.getFilePath())) {
					wndRadioServerPath.setSelected(true);
					wndTextFieldFilePath.setText(desc.getFilePath());
				}
			}
		}

		// Listeners are added only after the initial values are set, so restoring them triggers no
		// updates; the explicit call at the end publishes the starting state once.
		wndRadioStoredAttachment.addActionListener(e -> updateControlsState());
		wndRadioServerPath.addActionListener(e -> updateControlsState());
		wndComboBoxAttachment.addActionListener(e -> updateControlsState());
		// Every text change, deletions included, rechecks whether the path is blank.
		wndTextFieldFilePath.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent event) {
				updateControlsState();
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				updateControlsState();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				updateControlsState();
			}
		});

		updateControlsState();
	}

	@Override
	public IActionDesc getDesc() {
		if (wndRadioStoredAttachment.isSelected()) {
			ComboItem item = (ComboItem) wndComboBoxAttachment.getSelectedItem();
			// Reached with a selection whenever OK was enabled by updateControlsState.
			return AttachAddActionDesc.forStoredAttachment(item.getId());
		} else {
			// The path is trimmed, so spaces typed around it are not stored.
			return new AttachAddActionDesc(wndTextFieldFilePath.getText().trim());
		}
	}

	@Override
	public String getDescription() {
		return "Choose a stored attachment or provide an absolute file path on the mail server.";
	}

	@Override
	public String getWindowTitle() {
		return "Add Attachment";
	}

	@Override
	public void updateControlsState() {
		// Only the input for the selected source is editable.
		wndComboBoxAttachment.setEnabled(wndRadioStoredAttachment.isSelected());
		wndTextFieldFilePath.setEnabled(wndRadioServerPath.isSelected());

		// For example, with the path option selected and the field holding "  ", the trimmed text
		// is empty and OK is disabled; typing "/tmp/a.pdf" enables it.
		boolean enableButtonOK =
				wndRadioStoredAttachment.isSelected() ?
						Objects.nonNull(wndComboBoxAttachment.getSelectedItem()) :
						!wndTextFieldFilePath.getText().trim().isEmpty();

		var event = new DescPanelEvent(this);
		event.enableButtonOK = enableButtonOK;
		super.fireUpdateControlsEvent(event);
	}

	/**
	 * Shows a stored attachment by name in the combo box and carries its id into the description.
	 */
	private static class ComboItem {
		private final String id;
		private final String name;

		ComboItem(StoredAttachment attachment) {
			id = attachment.id();
			name = attachment.name();
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public boolean equals(Object obj) {
			// Items compare equal when their ids match ignoring case; any other object is unequal.
			if (obj instanceof ComboItem oth) {
				return StringHelper.equalsIgnoreCase(oth.getId(), id);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}
	}
}
