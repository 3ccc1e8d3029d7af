/*
 * Shows the license of one server in a Swing panel and offers two ways to replace it. License data
 * arrives either through setLicense or as a LicenseFromServerResponse delivered by the
 * DataDispatcher, and both paths end in the private update, which first resets every value label
 * to N/A and then fills in what the license provides. The Get button asks LicenseSyncService for a
 * new key using user, group, domain and server counts taken from the context, while the Enter
 * button picks a key file; either result is sent as a LicenseKeySaveRequest, and receive maps an
 * ERROR or UPDATE request to the panel state. The constructor registers the panel with the
 * DataDispatcher, so dispose must be called to unregister it.
 */
package msh.app.lib.ui.panel.content.license;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.MatteBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import msh.app.lib.ServerDescTest;
import msh.app.lib.license.LicenseResponse;
import msh.app.lib.license.LicenseStats;
import msh.app.lib.license.LicenseSyncService;
import msh.app.lib.license.LicenseTarget;
import msh.app.lib.license.LicenseTargetType;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.lib.ui.commands.CmdLoading;
import msh.app.lib.ui.panel.content.events.LicenseKeySaveRequest;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesRequest;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.exceptions.MshException;
import msh.lib.base.helpers.DateHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.base.iface.IVersionInfo;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.WaitCursor;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;
import msh.lib.ui.panel.datareq.DataDispatcher;

/**
 * Content panel whose receive overloads are reached through its registration as a DataDispatcher
 * response listener.
 */
public class LicenseContentPanel extends AbstractContentPanel {

    private static final long serialVersionUID = -1254664891389909887L;
    /**
     * Server whose license is shown; it is passed on in every LicenseKeySaveRequest and selects
     * the directory attributes that update() requests.
     */
    private final IServerDesc serverDesc;
    /**
     * Id fixed at construction; setLicense and the Get button use it, whereas a server response
     * brings its own id to display.
     */
    private final String licenseId;
	/**
	 * Set only by setLicense; the Get button sends this value to LicenseSyncService, so it stays
	 * null until setLicense has been called.
	 */
	private ILicense license;
	private IContext context;
	
	private JLabel wndLabelExpiryDate;
	private JLabel wndLabelLicenseType;
	private JLabel wndLabelLicensedPer;
	private JLabel wndLabelLicenseValidInfo;
	/**
	 * A read-only text field rather than a label, so the id can be selected and copied by the
	 * clipboard link.
	 */
	private JTextField wndLabelLicenseId;
	private JLabel wndLabelRegisteredBy;
	private JLabel wndLabelVersionLimit;
	private JLabel wndLabelLicenseTypeAdditonalInfo;
    private JButton wndButtonEnterLicense;
    private JButton wndButtonGetLicense;
	
	   /**
	 * Create the panel.
	 */
	public LicenseContentPanel(final IContext context, final IServerDesc desc, final String licenseId) {
	    this.context = context;
		this.serverDesc = desc;
		this.licenseId = licenseId;
		setBackground(Color.WHITE);
		
		// Empty label at the top of both layout groups; together with the 18 pixel gap below it,
		// it pushes the details header down.
		JLabel lblNewLabel = new JLabel("");
		
		JPanel panelLicenseDetails = new JPanel();
		panelLicenseDetails.setBorder(new MatteBorder(0, 0, 1, 0, (Color) Color.LIGHT_GRAY));
		panelLicenseDetails.setBackground(new Color(240, 240, 240));
		
		// Holds the rows of label and value pairs, stacked by a single-column GridLayout further
		// down.
		JPanel panel_7 = new JPanel();
		panel_7.setOpaque(false);
		
		JPanel panel_1 = new JPanel();
		panel_1.setOpaque(false);
		// panel_1 has no children; this layout only gives it a preferred size of 430 by 107 pixels
		// so that it acts as a spacer below the buttons.
		GroupLayout gl_panel_1 = new GroupLayout(panel_1);
		gl_panel_1.setHorizontalGroup(
			gl_panel_1.createParallelGroup(Alignment.LEADING)
				.addGap(0, 430, Short.MAX_VALUE)
		);
		gl_panel_1.setVerticalGroup(
			gl_panel_1.createParallelGroup(Alignment.LEADING)
				.addGap(0, 107, Short.MAX_VALUE)
		);
		panel_1.setLayout(gl_panel_1);
		
		JPanel panelManageLicense = new JPanel();
		panelManageLicense.setBorder(new MatteBorder(0, 0, 1, 0, (Color) Color.LIGHT_GRAY));
		panelManageLicense.setBackground(new Color(240, 240, 240));
		panelManageLicense.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
	    
	    JLabel lblManageLicense = new JLabel("Manage License");
	    lblManageLicense.setForeground(Color.DARK_GRAY);
	    lblManageLicense.setFont(new Font("Dialog", Font.BOLD, 12));
	    panelManageLicense.add(lblManageLicense);
		
	    
		JPanel panel_4 = new JPanel();
		panel_4.setOpaque(false);
		// The default FlowLayout of a JPanel is cast and switched to left alignment so that the
		// buttons start at the left edge.
		FlowLayout flowLayout_5 = (FlowLayout) panel_4.getLayout();
		flowLayout_5.setAlignment(FlowLayout.LEFT);
		// Horizontally, the header panels span the full width between container gaps, the detail
		// rows are indented by 22 pixels and the button row by 183 pixels.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addComponent(lblNewLabel, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addGap(22)
							.addComponent(panel_7, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(panelLicenseDetails, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)))
					.addContainerGap())
				.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panelManageLicense, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
					.addContainerGap())
                .addGroup(groupLayout.createSequentialGroup()
                    .addGap(183)
                    .addComponent(panel_4, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                    .addContainerGap())
				.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panel_1, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
					.addContainerGap())
		);
		// Vertical order: empty label, details header, detail rows, Manage License header of 21
		// pixels, button row, then the spacer panel.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addComponent(lblNewLabel)
					.addGap(18)
					.addComponent(panelLicenseDetails, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(panel_7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(panelManageLicense, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
		            .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(panel_4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(1, Short.MAX_VALUE))
		);
		// Fetches a new key through LicenseSyncService.
		wndButtonGetLicense = new JButton("Get license key");
		wndButtonGetLicense.addActionListener(new ButtonGetLicenseAction());
		wndButtonGetLicense.setMnemonic('e');
		panel_4.add(wndButtonGetLicense);

		// Imports a key file chosen by the user.
		wndButtonEnterLicense = new JButton("Enter license key...");
        wndButtonEnterLicense.addActionListener(new ButtonEnterLicenseAction());
        wndButtonEnterLicense.setMnemonic('e');
        panel_4.add(wndButtonEnterLicense);
		
		// Zero rows with one column makes the grid grow one equal-height row per added panel, here
		// seven rows.
		panel_7.setLayout(new GridLayout(0, 1, 0, 0));
		
		JPanel panel_8 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_8.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel_8.setOpaque(false);
		panel_7.add(panel_8);
		
		JLabel wndLabelLicenseId = new JLabel("License Id:");
		wndLabelLicenseId.setPreferredSize(new Dimension(150, 16));
		panel_8.add(wndLabelLicenseId);
		
		// Borderless and white so it matches the surrounding labels while still allowing text
		// selection.
		this.wndLabelLicenseId = new JTextField();
		this.wndLabelLicenseId.setBorder(null);
		this.wndLabelLicenseId.setBackground(Color.WHITE);
		this.wndLabelLicenseId.setEditable(false);
		this.wndLabelLicenseId.setPreferredSize(new Dimension(150, 16));
		panel_8.add(this.wndLabelLicenseId);
		
		// Underlined HTML text with a hand cursor makes the label look like a link; the click is
		// handled by MouseAdapterExtension.
		JLabel wndLabelCopyToClipboard = new JLabel("<html><u>copy License id to clipboard</u></html>");
		panel_8.add(wndLabelCopyToClipboard);
		wndLabelCopyToClipboard.addMouseListener(new MouseAdapterExtension());
		wndLabelCopyToClipboard.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		JPanel panel_9 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_9.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		panel_9.setOpaque(false);
		panel_7.add(panel_9);
		
		JLabel wndLabelLicenseStatus = new JLabel("License status:");
		wndLabelLicenseStatus.setPreferredSize(new Dimension(150, 16));
		panel_9.add(wndLabelLicenseStatus);
		
		// Value labels start with a single space so that each row keeps its text height before any
		// data is shown.
		this.wndLabelLicenseValidInfo = new JLabel(" ");
		panel_9.add(this.wndLabelLicenseValidInfo);
		
		JPanel panel_10 = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panel_10.getLayout();
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		panel_10.setOpaque(false);
		panel_7.add(panel_10);
		
		JLabel lblType = new JLabel("Type:");
		lblType.setPreferredSize(new Dimension(150, 16));
		panel_10.add(lblType);
		
		this.wndLabelLicenseType = new JLabel(" ");
		panel_10.add(this.wndLabelLicenseType);
		
		this.wndLabelLicenseTypeAdditonalInfo = new JLabel(" ");
		panel_10.add(this.wndLabelLicenseTypeAdditonalInfo);
		
		JPanel panel_11 = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panel_11.getLayout();
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		panel_11.setOpaque(false);
		panel_7.add(panel_11);
		
		JLabel lblExpiry = new JLabel("Expiry:");
		lblExpiry.setPreferredSize(new Dimension(150, 16));
		panel_11.add(lblExpiry);
		
		this.wndLabelExpiryDate = new JLabel(" ");
		panel_11.add(this.wndLabelExpiryDate);
		
		JPanel panelVersionLimit = new JPanel();
		FlowLayout flowLayoutVersionLimit = (FlowLayout) panelVersionLimit.getLayout();
		flowLayoutVersionLimit.setAlignment(FlowLayout.LEFT);
		panelVersionLimit.setOpaque(false);
		panel_7.add(panelVersionLimit);

		JLabel lblVersionLimit = new JLabel("Version:");
		lblVersionLimit.setPreferredSize(new Dimension(150, 16));
		panelVersionLimit.add(lblVersionLimit);
		
		this.wndLabelVersionLimit = new JLabel(" ");
		panelVersionLimit.add(this.wndLabelVersionLimit);
		
		JPanel panel_12 = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout) panel_12.getLayout();
		flowLayout_4.setAlignment(FlowLayout.LEFT);
		panel_12.setOpaque(false);
		panel_7.add(panel_12);
		
		JLabel wndLabelLicenseTarget = new JLabel("License target:");
		wndLabelLicenseTarget.setPreferredSize(new Dimension(150, 16));
		panel_12.add(wndLabelLicenseTarget);
		
		this.wndLabelLicensedPer = new JLabel(" ");
		panel_12.add(this.wndLabelLicensedPer);
		
		JPanel panel_14 = new JPanel();
		FlowLayout flowLayout_6 = (FlowLayout) panel_14.getLayout();
		flowLayout_6.setAlignment(FlowLayout.LEFT);
		panel_14.setOpaque(false);
		panel_7.add(panel_14);
		
		JLabel wndLabelLicensedTo = new JLabel("Licensed to:");
		wndLabelLicensedTo.setPreferredSize(new Dimension(150, 16));
		panel_14.add(wndLabelLicensedTo);
		
		this.wndLabelRegisteredBy = new JLabel(" ");
		panel_14.add(this.wndLabelRegisteredBy);
		panelLicenseDetails.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		
		JLabel lblNewLabel_1 = new JLabel("License Details");
		
		lblNewLabel_1.setForeground(Color.DARK_GRAY);
		lblNewLabel_1.setFont(new Font("Dialog", Font.BOLD, 12));
		panelLicenseDetails.add(lblNewLabel_1);
		setLayout(groupLayout);
		// Key files cannot be entered for a ServerDescTest description; the Get button stays
		// enabled.
		if (this.serverDesc instanceof ServerDescTest) {
		    wndButtonEnterLicense.setEnabled(false);
		}
		
		// From here on the dispatcher delivers responses to the receive overloads; dispose undoes
		// this.
		DataDispatcher.getInstance().registerResponseListener(this);
	}

	@Override
	public void dispose() {
		// Without this call the dispatcher would keep a reference to the panel and keep delivering
		// responses to it.
		DataDispatcher.getInstance().unregisterResponseListener(this);
	}

	
	@Override
	public String getTitle() {
		return "License";
	}

   
    /**
     * Handles the outcome of a key save: ERROR shows the carried exception in the panel state,
     * while UPDATE returns the panel to NORMAL.
     */
    protected void receive(LicenseKeySaveRequest req) {
        try {
            switch (req.getType()) {
                case ERROR:
                    setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.ERROR), req.getException());
                    break;
                case UPDATE:
                    setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
                    break;
            }
        } catch (Exception ex) {
            // Failures while switching state are shown in a message rather than thrown back to the
            // dispatcher.
            this.context.get(IUIMessageHandler.class).showException(ex);
        }
    }
    
	/**
	 * Handles license data sent by the server: ERROR marks every value as N/A and shows the
	 * exception, while UPDATE fills the labels and sets the state to NORMAL.
	 */
	protected void receive(LicenseFromServerResponse licenseFromServerResponse) {
		try {
			switch (licenseFromServerResponse.getType()) {
				case ERROR:
					setNotApplicableToLabels();
					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.ERROR), licenseFromServerResponse.getException());
					break;
				case UPDATE:
					// The displayed id comes from the response, not from the licenseId field.
					update(licenseFromServerResponse.getLicense(), licenseFromServerResponse.getLicenseId());
					setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
					break;
			}
		} catch (final Exception e) {
			DlgMshException.showDialog(this.context, e, "Error while updating license data.");
		}		
	}

    /**
     * Resets every value label except the additional type info, so no value from an earlier
     * license survives an error or a partial new license.
     */
    private void setNotApplicableToLabels() {
        wndLabelExpiryDate.setText("N/A");
        wndLabelLicensedPer.setText("N/A");
        wndLabelLicenseType.setText("N/A");
        wndLabelRegisteredBy.setText("N/A");
        wndLabelLicenseId.setText("N/A");        
        wndLabelLicenseValidInfo.setText("N/A");
        wndLabelVersionLimit.setText("N/A");
    }

    @Override
    public void update() throws Exception {
        // Requests the directory attributes of this server; the panel labels change only when
        // license data later arrives through receive or setLicense.
        DataDispatcher.getInstance().sendRequest(DirectoryAttributesRequest.forServer(serverDesc));
    }

    /**
     * Fills the labels from a license: everything is reset to N/A first, and each later step
     * overwrites only what the license provides.
     */
    private void update(final ILicense license, final String licenseId) {
        setNotApplicableToLabels();
        wndLabelLicenseId.setText(licenseId);
        // Without a license only the id is shown and the panel state is still set to NORMAL.
        if (license == null) {
            setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
            return;
        }
        
        // An invalid license shows its reason in red through HTML label text, for example a reason
        // text R becomes red R.
        final ILicenseValid valid = license.getLicenseValid();
        wndLabelLicenseValidInfo.setText(
                valid.getValue() ? "Valid" : String.format("<html><font color='red'>%s</font>", valid.getReason()));
        
        // Expiry is shown only for types other than FULL and DEMO, which also covers a null type;
        // FULL and DEMO show N/A.
        if (license.getLicenseType() != LicenseType.FULL && license.getLicenseType() != LicenseType.DEMO) {
            LocalDate expiryDate = license.getExpiryDate();
            LocalDate dateNow = LocalDate.now();
            // A value of -1 marks an expiry date already in the past and is kept when today is
            // after the expiry date.
            long days = -1;
            // A null expiry date leaves the N/A set by the reset.
            if (expiryDate != null) {
                if (dateNow.isBefore(expiryDate)) {
                    days = DateHelper.daysBetween(dateNow, expiryDate);
                } else if (dateNow.isEqual(expiryDate)) {
                    days = 0;
                }
                
                // A fixed US locale in MEDIUM style is used, so the date text does not follow the
                // system locale.
                Locale systemLocale = Locale.US;
                DateTimeFormatter formatter = DateTimeFormatter
                  .ofLocalizedDate(FormatStyle.MEDIUM)
                  .withLocale(systemLocale);
                String dateFormatted = expiryDate.format(formatter); 
                // Message choice: a past date shows only the date, the expiry day itself shows
                // "last day", a daysBetween result of 1 shows "1 day left", and for example 12
                // shows "12 days left"; String.format ignores the surplus days argument in the
                // first two cases.
                String message = "%s (%d days left)";
                if (days == 1) {
                    message = "%s (%d day left)";
                } else if (days == 0) {
                    message = "%s (last day)";
                } else if (days < 0) {
                    message = "%s";
                }
             
                wndLabelExpiryDate.setText(String.format(message, dateFormatted, days));
                
            }
        } else {
            wndLabelExpiryDate.setText("N/A");
        }
        // The switch expression below would throw on a null type, so a null type leaves both type
        // and target at N/A; the switch covers all four constants, and FULL_EXPIRATION is also
        // shown as Full.
        if (Objects.nonNull(license.getLicenseType())) {
            final String licenseTypeString = switch (license.getLicenseType()) {
            case FULL, FULL_EXPIRATION ->  "Full";
            case TRIAL -> "Trial";
            case DEMO -> "Demo";
            };
            wndLabelLicenseType.setText(licenseTypeString);
            // A missing target is shown as Server; a USER target with value 25 shows "User - 25
            // CALs".
            LicenseTarget licenseTarget = Optional.ofNullable(license.getLicenseTarget()).orElse(new LicenseTarget(LicenseTargetType.SERVER, 0));
            final String licenseTargetTypeString = switch (licenseTarget.licenseTargetType()) {
                case SERVER -> "Server";
                case USER -> String.format("User - %d CALs", licenseTarget.value());
            };
            wndLabelLicensedPer.setText(licenseTargetTypeString);
        }
        wndLabelRegisteredBy.setText(license.getLicensedTo());
        // Stays N/A when there is no version limit or its major version is 0.
        String licenseVersionLimit = "N/A";
        final IVersionInfo versionLimit = license.getVersionLimit();
        if (versionLimit != null) {
            final int major = versionLimit.getMajor();
            final int minor = versionLimit.getMinor();
            versionLimit.getPatch();
            // The label states the first version the license no longer covers: major 5 with minor
            // 0 gives "< 5.0", major 5 with minor 2 gives "< 5.2".
            if (major != 0) {
                if (minor == 0) {
                    licenseVersionLimit = String.format("< %d.0", major);
                } else {
                    licenseVersionLimit = String.format("< %d.%d", major, minor);
                }
            }
        }
        wndLabelVersionLimit.setText(licenseVersionLimit);
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.LICENSE_PANEL;
    }

    @Override
    public void setContentPanelInfo(ContentPanelInfo val, MshException ex) {
        // The local overload runs first so the loading indicator is updated before the superclass
        // handles the exception.
        setContentPanelInfo(val);
        super.setContentPanelInfo(val, ex);
    }

    @Override
    public void setContentPanelInfo(ContentPanelInfo val) {
        // Stores the inherited state field directly instead of delegating to the superclass, then
        // switches the global loading indicator.
        contentPanelInfo = val;
        try {
            // Only RECEIVING_DATA turns the loading indicator on; every other state, including
            // ERROR, turns it off.
            switch (val.getState()) {
                case RECEIVING_DATA:
                    CommandsDispatcher.getInstance().sendCommand(new CmdLoading(true));
                    break;
                default:
                    CommandsDispatcher.getInstance().sendCommand(new CmdLoading(false));
            }
        } catch (Exception e) {
            DlgMshException.showDialog(this.context, e);
        }
    }

    /**
     * Copies whatever the id field currently shows, which may be N/A when no license has been
     * loaded.
     */
    private final class MouseAdapterExtension extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent ev) {
            try {
                StringSelection str = new StringSelection(LicenseContentPanel.this.wndLabelLicenseId.getText());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // The selection acts as both content and clipboard owner.
                clipboard.setContents(str, str);
            } catch (Exception ex) {
                DlgMshException.showDialog(context, ex, "Failed to copy server token to clipboard.");
            }
        }
    }

    /**
     * Requests a new license key and hands the response on for saving, showing a wait cursor on
     * the button during the request.
     */
    private final class ButtonGetLicenseAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ev) {
            try {
                // The inner try reports any failure, and the outer finally hides the wait cursor
                // even if that report itself throws.
                try {
                    WaitCursor.show(wndButtonGetLicense);
                    // Users and groups are counted, domains listed, and the server count comes
                    // from LicenseStats; without LicenseStats in the context null is passed.
                    LicenseResponse licenseResponse = new LicenseSyncService(context).request(license, licenseId, 
                        LicenseSyncService.sizeOf(context.getAs(UsersAttributesList.class)),
                        LicenseSyncService.sizeOf(context.getAs(GroupAttributesList.class)),
                        LicenseSyncService.domainsOf(context.getAs(DomainAttributesList.class)),
                        Optional.ofNullable(context.getAs(LicenseStats.class)).map(LicenseStats::numberOfServers).orElse(null));
                    // The response, not a file path, is wrapped in the save request, so the Enter
                    // button and this button share one save path.
                    LicenseKeySaveRequest licenseKeyRequest = new LicenseKeySaveRequest(serverDesc, licenseResponse);
                    DataDispatcher.getInstance().sendData(licenseKeyRequest);
                    // Shown as soon as sendData returns without throwing.
                    context.get(IUIMessageHandler.class).showInformationMessage("License imported/updated successfully.");
                } catch (Exception ex) {
                    context.get(IUIMessageHandler.class).showException(ex);
                }
            }
            finally {
                WaitCursor.hide();
            }
        }
    }

    /**
     * Lets the user pick a key file and sends its absolute path for saving; cancelling the chooser
     * does nothing.
     */
    private final class ButtonEnterLicenseAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ev) {
            try {
                IUIEnvContext env = context.get(IUIEnvContext.class);
                JFileChooser dlg = new JFileChooser();
                // The filter only restricts the chooser view to the .key extension; it does not
                // require the file name license.key.
                dlg.setFileFilter(new FileNameExtensionFilter("License key (license.key)", "key"));
                dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // The chooser is modal over the main frame, and its approve button is labelled
                // Import.
                if (dlg.showDialog(env.getMainFrame(), "Import") == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = dlg.getSelectedFile();
                    LicenseKeySaveRequest licenseKeyRequest = new LicenseKeySaveRequest(serverDesc, selectedFile.getAbsolutePath());
                    DataDispatcher.getInstance().sendData(licenseKeyRequest);
                    context.get(IUIMessageHandler.class).showInformationMessage("License imported/updated successfully.");
                }
            } catch (Exception ex) {
                context.get(IUIMessageHandler.class).showException(ex);
            }
        }
    }

    /**
     * @param license the license to set
     */
    public void setLicense(ILicense license) {
        // Stored first so that a later click on the Get button sends this license, then the labels
        // are refreshed using the id given at construction.
        this.license = license;
        update(license, licenseId);
    }
}
