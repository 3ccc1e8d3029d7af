/*
 * Import dialog that lets the user pick one HTML file in an embedded file chooser and tick a
 * read-only option. The Import button closes with OK only once a file is selected, and Cancel
 * closes with Cancel. Callers read the choice back through getSelectedFile and isReadOnly.
 */
package msh.pm.admin.tree.templates;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.filechooser.FileNameExtensionFilter;

import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;

public class DlgTemplateChooser extends DlgBase {

	private static final long serialVersionUID = -8177945345020700321L;

	private JFileChooser wndFileChooser;
	private JCheckBox wndCheckReadOnly;
	private JButton wndButtonOK;
	private JButton wndButtonCancel;
	private JLabel label;

	public DlgTemplateChooser(IContext context, JFrame owner) {
		super(owner);
		setMinimumSize(new Dimension(400, 300));
		setTitle("Import");
		setBounds(100, 100, 500, 300);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// The wide first column grows with the dialog (weight 1.0), while the two 85-pixel button
		// columns and the label column keep their width. Row 0 grows to hold the chooser, and row
		// 1 is a fixed 40-pixel button row.
		gridBagLayout.columnWidths = new int[] { 580, 85, 85, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 261, 40, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);

		wndFileChooser = new JFileChooser();
		// The chooser's own approve and cancel buttons are hidden, so only the dialog's buttons
		// below close it.
		wndFileChooser.setControlButtonsAreShown(false);
		GridBagConstraints gbc_wndFileChooser = new GridBagConstraints();
		gbc_wndFileChooser.gridwidth = 4;
		gbc_wndFileChooser.insets = new Insets(0, 0, 5, 0);
		gbc_wndFileChooser.fill = GridBagConstraints.BOTH;
		gbc_wndFileChooser.gridx = 0;
		gbc_wndFileChooser.gridy = 0;
		getContentPane().add(wndFileChooser, gbc_wndFileChooser);

		wndCheckReadOnly = new JCheckBox("Read only");
		wndCheckReadOnly.setMnemonic('r');
		GridBagConstraints gbc_wndCheckReadOnly = new GridBagConstraints();
		gbc_wndCheckReadOnly.anchor = GridBagConstraints.WEST;
		gbc_wndCheckReadOnly.insets = new Insets(0, 0, 0, 5);
		gbc_wndCheckReadOnly.gridx = 0;
		gbc_wndCheckReadOnly.gridy = 1;
		getContentPane().add(wndCheckReadOnly, gbc_wndCheckReadOnly);

		wndButtonOK = new JButton("Import");
		wndButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					// With no file selected the click does nothing and the dialog stays open.
					if (getSelectedFile() == null)
						return;

					close(DialogResult.OK);
				} catch (Exception ex) {
					// ignored
				}
			}
		});
		GridBagConstraints gbc_wndButtonOK = new GridBagConstraints();
		gbc_wndButtonOK.fill = GridBagConstraints.HORIZONTAL;
		gbc_wndButtonOK.insets = new Insets(0, 0, 0, 5);
		gbc_wndButtonOK.gridx = 1;
		gbc_wndButtonOK.gridy = 1;
		getContentPane().add(wndButtonOK, gbc_wndButtonOK);

		wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(DialogResult.Cancel);
			}
		});
		GridBagConstraints gbc_wndButtonCancel = new GridBagConstraints();
		gbc_wndButtonCancel.fill = GridBagConstraints.HORIZONTAL;
		gbc_wndButtonCancel.insets = new Insets(0, 0, 0, 5);
		gbc_wndButtonCancel.gridx = 2;
		gbc_wndButtonCancel.gridy = 1;
		getContentPane().add(wndButtonCancel, gbc_wndButtonCancel);

		// Limits selection to files, with the filter showing only .html and .htm ones.
		wndFileChooser.setFileFilter(new FileNameExtensionFilter("Html files (*.html, *.htm)", "html", "htm"));
		wndFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		label = new JLabel(" ");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.gridx = 3;
		gbc_label.gridy = 1;
		getContentPane().add(label, gbc_label);

		// Centres the dialog on the screen, replacing the 100,100 position from setBounds while
		// keeping its 500 by 300 size.
		setLocationRelativeTo(null);

		// The window-state helper receives the context and this dialog and is not kept in a field.
		new WindowPersistState(context, this);
	}

	public File getSelectedFile() {
		return wndFileChooser.getSelectedFile();
	}

	public boolean isReadOnly() {
		return wndCheckReadOnly.isSelected();
	}

}
