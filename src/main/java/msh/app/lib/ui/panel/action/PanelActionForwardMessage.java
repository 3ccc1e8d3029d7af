/*
 * Builds a form for a forward-message action: From, To and Subject text fields, a template chooser
 * and a separator checkbox. The constructor fills the widgets from the descriptor, substituting
 * defaults for an empty From or Subject, and looks up the stored template's name for display. The
 * "User..." button appends a picked user's email to To, and the template dialog records a new
 * template id. selectedTemplateId is state shared by the constructor, onSelectTemplate, getDesc
 * and updateControlsState. OK is enabled only when all three text fields are valid and a template
 * id is set, and getDesc trims the texts into a new descriptor.
 */
package msh.app.lib.ui.panel.action;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle.ComponentPlacement;

import msh.app.lib.action.desc.ForwardMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectUser;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.content.templates.DlgTemplateSelect;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.textfield.AbstractTextFieldWithValidator;
import msh.lib.ui.textfield.TextFieldWithSimpleValidator;

/**
 * Implements panel for message forwarding action descriptor.
 * 
 */
public class PanelActionForwardMessage extends AbstractDescPanel<IActionDesc> {

	private static final long serialVersionUID = 4400414600771987894L;

	/**
	 * Label text shown until a template name is found; it stays when the context has no template
	 * collection or the stored id matches no template.
	 */
	private static final String NO_TEMPLATE_SELECTED = "(template not selected)";
	
	/**
	 * Used when the descriptor's From is null or empty.
	 */
	private static final String DEFAULT_FROM = "{message:header:to}";
	/**
	 * Used when the descriptor's Subject is null or empty.
	 */
	private static final String DEFAULT_SUBJECT = "Fwd: {message:subject}";
	
	/**
	 * Id of the chosen template, read by getDesc and updateControlsState; while it is null or
	 * empty, OK stays disabled.
	 */
	private String selectedTemplateId; 

	private final IContext context;

	private TextFieldWithSimpleValidator wndTextFieldFrom;
	private TextFieldWithSimpleValidator wndTextFieldTo;
	private JButton wndButtonUserTo;
	private TextFieldWithSimpleValidator wndTextFieldSubject;
	private JButton wndButtonSelectTemplate;
	private JLabel wndLabelTemplateName;
	private JCheckBox wndCheckboxSeparator;

	/**
	 * Create the panel.
	 * @param context - Application context.
	 * @param desc - Descriptor.
	 */
	public PanelActionForwardMessage(IContext context, ForwardMessageActionDesc desc) {
		this.context = context;

		JLabel lblType = new JLabel("From:");
		lblType.setDisplayedMnemonic('f');

		wndTextFieldFrom = new TextFieldWithSimpleValidator();
		wndTextFieldFrom.setColumns(10);
		// Each text change in From re-runs updateControlsState so the OK state follows the field's
		// validity.
		wndTextFieldFrom.addTextChangeListener(new AbstractTextFieldWithValidator.ITextFieldChangeEvent() {
			@Override
			public void update() {
				updateControlsState();
			}
		});
		
		JLabel lblTo = new JLabel("To:");
		lblTo.setDisplayedMnemonic('o');
		wndTextFieldTo = new TextFieldWithSimpleValidator();
		wndTextFieldTo.setColumns(10);
		wndTextFieldTo.addTextChangeListener(new AbstractTextFieldWithValidator.ITextFieldChangeEvent() {
			@Override
			public void update() {
				updateControlsState();
			}
		});

		wndButtonUserTo = new JButton("User...");
		wndButtonUserTo.addActionListener(e -> appendRecipient());

		JLabel lblSubject = new JLabel("Subject:");
		lblSubject.setDisplayedMnemonic('s');
		wndTextFieldSubject = new TextFieldWithSimpleValidator();
		wndTextFieldSubject.setText((String) null);
		wndTextFieldSubject.setColumns(10);
		wndTextFieldSubject.addTextChangeListener(new AbstractTextFieldWithValidator.ITextFieldChangeEvent() {

			@Override
			public void update() {
				updateControlsState();
			}
		});
		
		JLabel lblTemplates = new JLabel("Template:");
		lblTemplates.setDisplayedMnemonic('t');
		
		wndButtonSelectTemplate = new JButton("Select...");
		wndButtonSelectTemplate.addActionListener(e -> onSelectTemplate());
		// Ties the label's 't' mnemonic to the select button, which has no mnemonic of its own.
		lblTemplates.setLabelFor(wndButtonSelectTemplate);

		wndLabelTemplateName = new JLabel(NO_TEMPLATE_SELECTED);

		wndCheckboxSeparator = new JCheckBox("Insert forwarded message separator");
		wndCheckboxSeparator.setMnemonic('i');
		// Overwritten by the descriptor's separator flag near the end of the constructor.
		wndCheckboxSeparator.setSelected(true);
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblType)
						.addComponent(wndTextFieldFrom, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(lblTo)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(wndTextFieldTo, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonUserTo))
						.addComponent(lblSubject)
						.addComponent(wndTextFieldSubject, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
						.addComponent(lblTemplates)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(wndButtonSelectTemplate)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndLabelTemplateName))
						.addComponent(wndCheckboxSeparator))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblType)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextFieldFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblTo)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndTextFieldTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(wndButtonUserTo))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblSubject)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(wndTextFieldSubject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblTemplates)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(wndButtonSelectTemplate)
						.addComponent(wndLabelTemplateName))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(wndCheckboxSeparator)
					.addContainerGap(1, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
		
		this.selectedTemplateId = desc.getTemplateId();
		
		// The collection may be absent from the context, in which case the placeholder label text
		// is kept.
		TemplateCollection templates = (TemplateCollection) context.get(TemplateCollection.class);
		
		if (templates != null) {
			Optional<Template> tmp = templates.findById(this.selectedTemplateId);
			
			tmp.ifPresent(template -> wndLabelTemplateName.setText(template.name()));
		}
		
		// Example: a descriptor From of "" gives "{message:header:to}"; a non-empty value is shown
		// unchanged. To gets no default.
		wndTextFieldFrom.setText(StringHelper.isNullOrEmpty(desc.getFrom()) ? DEFAULT_FROM : desc.getFrom());
		wndTextFieldTo.setText(desc.getTo());
		wndTextFieldSubject.setText(StringHelper.isNullOrEmpty(desc.getSubject()) ? DEFAULT_SUBJECT : desc.getSubject());
		wndCheckboxSeparator.setSelected(desc.isInsertSeparator());
		// Runs after all fields and the template id are set, so the initial OK state reflects the
		// loaded descriptor.
		updateControlsState();
	}

	/**
	 * Append user from user attributes list to the recipients.
	 */
	private void appendRecipient() {
		// Starts as null so the finally block disposes the dialog only if its constructor
		// succeeded.
		DlgSelectUser dlg = null;

		try {
			dlg = new DlgSelectUser(context, getUsersAttributesList());
			
			// Any result other than OK returns without changing To; the finally block still
			// disposes the dialog.
			if (dlg.showDialog() != DialogResult.OK)
				return;
			
			// Splits existing text on commas and semicolons, appends the picked email, trims,
			// drops blanks and rejoins with ", ". Example: "a@x; b@y," plus "c@z" gives "a@x, b@y,
			// c@z". Duplicates are kept.
			String emails =
					Stream.concat(
							Arrays.stream(wndTextFieldTo.getText().split("[,;]")), 
							Stream.of(dlg.getSelectedEntry().email()))
						.map(String::trim)
						.filter(value -> !value.isEmpty())
						.collect(Collectors.joining(", "));
			
			wndTextFieldTo.setText(emails);
			updateControlsState();
		} catch (Exception ex) {
			DlgMshException.showDialog(context, ex);
		} finally {
			Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
		}
	}

	/**
	 * Get users attributes list from context, or an empty one if none is set.
	 * @return The users attributes.
	 */
	private UsersAttributesList getUsersAttributesList() {
		// When the context holds no users attributes list, a new empty one is passed to the user
		// dialog.
		return (UsersAttributesList) Optional.ofNullable(context.get(UsersAttributesList.class))
			.map(UsersAttributesList.class::cast)
			.orElse(new UsersAttributesList());
	}
	
	/**
	 * On select template button.
	 */
	private void onSelectTemplate() {
		try {
			IUIEnvContext env = (IUIEnvContext) context.get(IUIEnvContext.class);
			DlgTemplateSelect dlgTemplateSelect = new DlgTemplateSelect(env.getMainFrame(), context, "Select template");
			// Preselects the template currently recorded so the dialog opens on it.
			dlgTemplateSelect.setSelectedTemplateId(this.selectedTemplateId);
			
			// Cancelling leaves the stored id and the label unchanged.
			if (dlgTemplateSelect.showDialog() != DialogResult.OK)
				return;
			
			Template selectedTemplate = dlgTemplateSelect.getSelectedTemplate();
			
			// Id and label are updated together so the displayed name matches the id getDesc will
			// use.
			this.selectedTemplateId = selectedTemplate.id();
			wndLabelTemplateName.setText(selectedTemplate.name());
			updateControlsState();
		} catch (Exception ex) {
			DlgMshException.showDialog(context, ex);
		}
	}
	
	/**
	 * Get ForwardMessageActionDesc from the UI components.
	 * @see msh.app.lib.ui.panel.AbstractDescPanel#getDesc()
	 */
	@Override
	public IActionDesc getDesc() {
		// The texts are trimmed; the template id is passed as stored, without trimming.
		String from = wndTextFieldFrom.getText().trim();
		String to = wndTextFieldTo.getText().trim();
		String subject = wndTextFieldSubject.getText().trim();
		
		ForwardMessageActionDesc desc = new ForwardMessageActionDesc(from, to, subject, this.selectedTemplateId);
		// The separator flag is set after construction because the descriptor's constructor does
		// not take it.
		desc.setInsertSeparator(wndCheckboxSeparator.isSelected());
		
		return desc;
	}

	/**
	 * Get short description.
	 * @see msh.app.lib.ui.panel.AbstractDescPanel#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Provide all needed data to send a forward message.";
	}

	/**
	 * Get title to be shown at the dialog's title line.
	 * @see msh.app.lib.ui.panel.AbstractDescPanel#getWindowTitle()
	 */
	@Override
	public String getWindowTitle() {
		return "Forward Message";
	}

	/**
	 * Update state of the OK button.
	 * @see msh.app.lib.ui.panel.AbstractDescPanel#updateControlsState()
	 */
	@Override
	public void updateControlsState() {
		// All four conditions must hold; the field checks use each validator field's isValid, and
		// the template check needs a non-null, non-empty id.
		boolean enableButtonOK = wndTextFieldFrom.isValid()
				&& wndTextFieldTo.isValid()
				&& wndTextFieldSubject.isValid()
				&& !StringHelper.isNullOrEmpty(this.selectedTemplateId);
		
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = enableButtonOK;
		this.fireUpdateControlsEvent(event);
	}

}
