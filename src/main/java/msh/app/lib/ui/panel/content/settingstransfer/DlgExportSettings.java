/*
 * Modal dialog that lets the user choose which settings sections to export. One check box per
 * section is built and kept in an enum map, and showDialog blocks until the dialog is disposed. It
 * then returns the checked sections only if Export was confirmed, and an empty Optional otherwise.
 */
package msh.app.lib.ui.panel.content.settingstransfer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import msh.app.lib.settings.transfer.SettingsSection;

public class DlgExportSettings extends JDialog {
	/**
	 * Filled by buildSectionCheckBox while the constructor builds the content; selectedSections
	 * reads only this map, and an EnumMap walks it in enum declaration order.
	 */
	private final Map<SettingsSection, JCheckBox> wndCheckBoxSections = new EnumMap<>(SettingsSection.class);
	/**
	 * Set only by onExport after its check passes; closing the window or pressing Cancel leaves it
	 * false, so showDialog returns empty.
	 */
	private boolean confirmed = false;

	public DlgExportSettings(Frame owner) {
		super(owner, "Export settings", true);
		buildContent();
		pack();
		setLocationRelativeTo(owner);
	}
	
	/**
	 * The dialog is modal, so setVisible does not return until dispose, and the result is read
	 * after the user's choice.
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
		contentPanel.add(new JLabel("Select the settings sections to export:"), BorderLayout.NORTH);
		
		JPanel wndPanelSections = new JPanel();
		wndPanelSections.setLayout(new BoxLayout(wndPanelSections, BoxLayout.Y_AXIS));
		Arrays.stream(SettingsSection.values())
			.forEach(section -> wndPanelSections.add(buildSectionCheckBox(section)));
		contentPanel.add(wndPanelSections, BorderLayout.CENTER);
		contentPanel.add(buildButtonsPanel(), BorderLayout.SOUTH);
		setContentPane(contentPanel);
	}
	
	private JCheckBox buildSectionCheckBox(SettingsSection section) {
		String label = section.isSensitive()
			? "%s (contains credentials)".formatted(section.getDisplayName())
			: section.getDisplayName();
		// Sections marked sensitive start unchecked and carry the credentials note, so they are
		// exported only when the user ticks them.
		JCheckBox wndCheckBox = new JCheckBox(label, !section.isSensitive());
		
		wndCheckBoxSections.put(section, wndCheckBox);
		return wndCheckBox;
	}
	
	private JPanel buildButtonsPanel() {
		JButton wndButtonExport = new JButton("Export");
		wndButtonExport.addActionListener(event -> onExport());
		JButton wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(event -> dispose());
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(wndButtonExport);
		buttonsPanel.add(Box.createHorizontalStrut(4));
		buttonsPanel.add(wndButtonCancel);
		// Pressing Enter triggers Export and runs the same check.
		getRootPane().setDefaultButton(wndButtonExport);
		return buttonsPanel;
	}
	
	private void onExport() {
		// An empty selection keeps the dialog open, so a confirmed result never holds an empty
		// set.
		if (selectedSections().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Select at least one section.", "Export settings", JOptionPane.WARNING_MESSAGE);
			return;
		}
		confirmed = true;
		dispose();
	}
	
	/**
	 * Built fresh from the current check box states on each call, as an EnumSet in enum order.
	 */
	private Set<SettingsSection> selectedSections() {
		return wndCheckBoxSections.entrySet().stream()
			.filter(entry -> entry.getValue().isSelected())
			.map(Map.Entry::getKey)
			.collect(Collectors.toCollection(() -> EnumSet.noneOf(SettingsSection.class)));
	}
}
