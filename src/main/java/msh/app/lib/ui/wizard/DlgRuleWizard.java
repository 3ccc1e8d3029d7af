/*
 * Collects wizard pages and shows them as tabs down the left side, hiding pages flagged as
 * advanced unless the "Advanced options" checkbox is ticked. The tabs are rebuilt from the page
 * list when the window opens and each time the checkbox is toggled, so pages must be added before
 * the dialog is shown. The checkbox state is saved through WindowPersistState and restored in the
 * constructor. OK validates and applies each visible page in tab order; Cancel closes with a
 * Cancel result.
 */
package msh.app.lib.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WebBrowserHelper;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelp;

public class DlgRuleWizard extends DlgBase {
	private static final long serialVersionUID = 4364313312574970634L;
	private JTabbedPane wndPane;
	private JButton wndButtonOK;
	private JButton wndButtonCancel;
	private JPanel buttonPanel;

	/**
	 * Pages in the order they were added; a page becomes visible only when updateWizardPages runs.
	 */
	private ArrayList<IWizardPage> wizardPages = new ArrayList<>();
	private JCheckBox wndCheckboxAdvancedOptions;
	private WindowPersistState windowPersistState;
	private IContext context;

	public DlgRuleWizard(IContext context, JFrame owner) {
		super(owner);
		this.context = context;

		addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent event) {
				// The first tab build happens here, so every page added after construction but
				// before the window opens still shows up.
				try {
					updateWizardPages();
				} catch (Exception e) {
				}
			}
		});

		setMinimumSize(new Dimension(450, 300));

		getContentPane().setLayout(new BorderLayout(0, 0));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 611, 438);

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));

		wndButtonOK = new JButton("OK"); // $NON-NLS-1$
		buttonPanel.add(wndButtonOK);

		wndButtonCancel = new JButton("Cancel"); // $NON-NLS-1$
		buttonPanel.add(wndButtonCancel);

		JButton wndButtonHelp = new JButton("Help"); // $NON-NLS-1$
		// Opens the help page of the selected tab; each tab is an IWizardPage, because
		// updateWizardPages only adds pages.
		wndButtonHelp.addActionListener(catchWithUI(e -> {
			IWizardPage selectedWizardPage = (IWizardPage) wndPane.getSelectedComponent();
			WebBrowserHelper.browseUrl(OnlineHelp.get(selectedWizardPage.getHelpUrl()));
		}));
		buttonPanel.add(wndButtonHelp);

		wndCheckboxAdvancedOptions = new JCheckBox("Advanced options");
		wndCheckboxAdvancedOptions.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					updateWizardPages();
					// Stored as the text "true" or "false"; the constructor reads it back under
					// the same key.
					windowPersistState.setCustomValue("advancedSelected",
							wndCheckboxAdvancedOptions.isSelected() ? "true" : "false");
				} catch (Exception e) {
					((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(e);
				}
			}
		});
		wndCheckboxAdvancedOptions.setMnemonic('a');
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(gl_panel.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING,
				gl_panel.createSequentialGroup().addContainerGap().addComponent(wndCheckboxAdvancedOptions)
						.addPreferredGap(ComponentPlacement.RELATED, 298, Short.MAX_VALUE)
						.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		gl_panel.setVerticalGroup(gl_panel.createParallelGroup(Alignment.LEADING).addGroup(gl_panel
				.createSequentialGroup().addContainerGap()
				.addGroup(gl_panel.createParallelGroup(Alignment.LEADING).addComponent(wndCheckboxAdvancedOptions)
						.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		panel.setLayout(gl_panel);

		wndButtonCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					close(DialogResult.Cancel);
				} catch (Exception ex) {
					((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
				}
			}
		});
		wndButtonOK.addActionListener(new ButtonOKActionListener());
		wndPane = new JTabbedPane(SwingConstants.LEFT);
		getContentPane().add(wndPane, BorderLayout.CENTER);
		// Must exist before the saved checkbox state is read below and before the checkbox
		// listener can fire.
		windowPersistState = new WindowPersistState(context, this);

		// setSelected fires no action event, so restoring the state does not rebuild the tabs;
		// windowOpened does that.
		wndCheckboxAdvancedOptions.setSelected(
				windowPersistState.getCustomValue("advancedSelected", "false").equals("true"));

	}


	public void addPage(IWizardPage page) {
		wizardPages.add(page);
	}

	private String wrapTabName(String name) {
		// Gives each tab title a fixed height, e.g. "General" becomes <html><div
		// height='25'>General</div></html>.
		return String.format("<html><div height='25'>%s</div></html>", name);
	}

	private void updateWizardPages() {
		// Clearing and re-adding keeps the tabs in line with the checkbox; the first re-added tab
		// becomes selected.
		wndPane.removeAll();
		for (IWizardPage page : wizardPages) {
			// Shown if the page is not advanced, or if advanced options are on.
			if (!page.isAdvanced() || wndCheckboxAdvancedOptions.isSelected()) {
				wndPane.addTab(wrapTabName(page.getWizardPageName()), null, (Component) page, null);
			}
		}

	}

	private final class ButtonOKActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ev) {
			try {
				// Only visible tabs are visited, so hidden advanced pages are neither checked nor
				// applied.
				for (int i = 0; i < wndPane.getTabCount(); i++) {
					Component componentAt = wndPane.getComponentAt(i);
					if (componentAt instanceof IWizardPage) {
						IWizardPage page = (IWizardPage) componentAt;

						// A refusing page is brought to the front and the dialog stays open; pages
						// before it have already been applied.
						if (!page.beforeApply()) {
							wndPane.setSelectedIndex(i);
							return;
						}
						page.apply();
					}
				}
				// Reached only after every visible page passed beforeApply and was applied.
				close(DialogResult.OK);
			} catch (Exception ex) {
				((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
			}
		}
	}
}
