/*
 * Modal dialog that shows what an export archive's manifest holds and lets the user choose which
 * of its sections to import. The header reads the manifest's version and export time. One check
 * box is built for each listed section, and all start checked. showDialog blocks until the dialog
 * is disposed, then returns the checked sections only if Import was confirmed, and an empty
 * Optional otherwise.
 */
package msh.app.lib.ui.panel.content.settingstransfer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import msh.app.lib.settings.transfer.SettingsSection;
import msh.app.lib.settings.transfer.SettingsTransferManifest;

public class DlgImportSettings extends JDialog {
	private final Map<SettingsSection, JCheckBox> wndCheckBoxSections = new EnumMap<>(SettingsSection.class);
	/**
	 * Read by buildHeaderPanel and buildSectionsPanel during construction, so it has to be
	 * assigned before buildContent runs.
	 */
	private final SettingsTransferManifest manifest;
	/**
	 * Only onImport sets this; Cancel or closing the window leaves it false.
	 */
	private boolean confirmed = false;

	public DlgImportSettings(Frame owner, SettingsTransferManifest manifest) {
		super(owner, "Import settings", true);
		this.manifest = manifest;
		buildContent();
		pack();
		setLocationRelativeTo(owner);
	}
	
	/**
	 * Because the dialog is modal, setVisible returns only after dispose, and the selection is
	 * read then.
	 */
	public Optional<Set<SettingsSection>> showDialog() {
		setVisible(true);
		return confirmed
			? Optional.of(selectedSections())
			: Optional.empty();
	}
	
	private void buildContent() {
		JPanel contentPanel = new JPanel(new BorderLayout(8, 8));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		contentPanel.add(buildHeaderPanel(), BorderLayout.NORTH);
		contentPanel.add(buildSectionsPanel(), BorderLayout.CENTER);
		contentPanel.add(buildFooterPanel(), BorderLayout.SOUTH);
		setContentPane(contentPanel);
	}
	
	private JPanel buildHeaderPanel() {
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
		headerPanel.add(new JLabel("Archive exported with version %s".formatted(manifest.applicationVersion())));
		headerPanel.add(new JLabel("Exported at: %s".formatted(manifest.exportedAt())));
		headerPanel.add(new JLabel("Select the sections to import:"));
		return headerPanel;
	}
	
	private JPanel buildSectionsPanel() {
		JPanel wndPanelSections = new JPanel();
		wndPanelSections.setLayout(new BoxLayout(wndPanelSections, BoxLayout.Y_AXIS));
		// Only sections listed in the manifest get a check box, sorted in enum order. The result
		// is therefore always a subset of what the archive holds: a manifest with sections B and A
		// shows A then B.
		manifest.sections().stream()
			.sorted()
			.forEach(section -> wndPanelSections.add(buildSectionCheckBox(section)));
		return wndPanelSections;
	}
	
	private JCheckBox buildSectionCheckBox(SettingsSection section) {
		// Unlike export, every section starts checked, sensitive or not, because the user already
		// picked this archive.
		JCheckBox wndCheckBox = new JCheckBox(section.getDisplayName(), true);
		wndCheckBoxSections.put(section, wndCheckBox);
		return wndCheckBox;
	}
	
	private JPanel buildFooterPanel() {
		JPanel footerPanel = new JPanel(new BorderLayout(4, 4));
		JLabel wndLabelWarning = new JLabel("Selected sections will replace the current settings on the server.");
		// Red text marks the warning that importing replaces the server's current settings.
		wndLabelWarning.setForeground(new Color(180, 0, 0));
		footerPanel.add(wndLabelWarning, BorderLayout.NORTH);
		
		JButton wndButtonImport = new JButton("Import");
		wndButtonImport.addActionListener(event -> onImport());
		JButton wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(event -> dispose());
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(wndButtonImport);
		buttonsPanel.add(wndButtonCancel);
		footerPanel.add(buttonsPanel, BorderLayout.SOUTH);
		// Enter triggers Import and goes through the same empty check.
		getRootPane().setDefaultButton(wndButtonImport);
		return footerPanel;
	}
	
	private void onImport() {
		// With nothing checked the dialog stays open and confirmed stays false, so a confirmed
		// result is never empty.
		if (selectedSections().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Select at least one section.", "Import settings", JOptionPane.WARNING_MESSAGE);
			return;
		}
		confirmed = true;
		dispose();
	}
	
	/**
	 * Recomputed from the check boxes on each call and collected into an EnumSet, which keeps enum
	 * order.
	 */
	private Set<SettingsSection> selectedSections() {
		return wndCheckBoxSections.entrySet().stream()
			.filter(entry -> entry.getValue().isSelected())
			.map(Map.Entry::getKey)
			.collect(Collectors.toCollection(() -> EnumSet.noneOf(SettingsSection.class)));
	}
}
