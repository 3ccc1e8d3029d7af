/*
 * Lets the user choose a directory service type and edit its settings in a sub-panel shown below
 * the type selector. Selecting a type calls updateConfigurationPanel, which drops the old
 * sub-panel and builds a new one for that type. Once construction is over, it also sends CmdDirty.
 * The stored config seeds a sub-panel only when its class matches the chosen type, and
 * getDirectoryConfig delegates to whichever sub-panel is current.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Color;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import msh.app.lib.directoryservice.DirectoryConnectionTester;
import msh.app.lib.directoryservice.DirectoryServiceType;
import msh.app.lib.directoryservice.config.ActiveDirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.OpenLdapConfig;
import msh.app.lib.ui.commands.CmdDirty;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;

public class DirectoryServicePanel extends AbstractContentPanel {

    private final IContext context;
    /**
     * Set once by the constructor and not updated from the form, so switching away from a type and
     * back rebuilds that sub-panel from the original values, not from the user's edits.
     */
    private DirectoryConfig directoryConfig;
    private JComboBox<DirectoryServiceType> wndComboBoxType;
    private JPanel wndPanelConfiguration;
    private JPanel panelBackground;
    /**
     * Replaced on each type change; null until updateConfigurationPanel first runs.
     */
    private DirectoryConfigPanel currentConfigPanel;

    /**
     * Suppresses CmdDirty while the constructor selects the saved type, so opening the panel does
     * not mark anything dirty.
     */
    private boolean initialized = false;

    public DirectoryServicePanel(final IContext context, final DirectoryConfig directoryConfig) {
        this.context = context;
        this.directoryConfig = directoryConfig;
        $$$setupUI$$$();
        // setSelectedItem fires the combo's action event, which builds the initial sub-panel while
        // initialized is still false.
        wndComboBoxType.setSelectedItem(directoryConfig.getType());
        initialized = true;
    }

    private void $$$setupUI$$$() {
        // Must run first because it makes panelBackground this panel and creates the combo box
        // placed below.
        createUIComponents();
        panelBackground.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
        panelBackground.setBackground(new Color(-1));
        panelBackground.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        panelBackground.add(wndComboBoxType, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Type:");
        panelBackground.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        wndPanelConfiguration = new JPanel();
        wndPanelConfiguration.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        wndPanelConfiguration.setBackground(new Color(-16731087));
        wndPanelConfiguration.setOpaque(false);
        // The sub-panel host sits in row 1, column 1, under the selector; its one-cell grid lets
        // each sub-panel fill it.
        panelBackground.add(wndPanelConfiguration, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection *
     */
    public JComponent $$$getRootComponent$$$() {
        return panelBackground;
    }

    @Override
    public String getTitle() {
        return "Directory Service";
    }

    private void createUIComponents() {
        // panelBackground is this panel itself, so the grid layout and border set in $$$setupUI$$$
        // apply directly to the content panel.
        this.panelBackground = this;
        this.wndComboBoxType = new JComboBox<>(DirectoryServiceType.values());
        this.wndComboBoxType.setRenderer(new DirectoryServiceTypeRenderer());
        // Registered before the constructor's setSelectedItem, so that call already builds the
        // first sub-panel.
        this.wndComboBoxType.addActionListener(e -> updateConfigurationPanel());
    }

    private void updateConfigurationPanel() {
        // Any failure while building or placing the sub-panel is reported through the message
        // handler instead of escaping the combo box event.
        try {
            // Clears the host first; the previous sub-panel's unsaved input is lost, since
            // getDirectoryConfig reads only currentConfigPanel.
            wndPanelConfiguration.removeAll();
            final DirectoryServiceType selectedType = (DirectoryServiceType) wndComboBoxType.getSelectedItem();

            // A null selection would make this switch throw, ending in the catch below with the
            // host already cleared.
            final DirectoryConfigPanel panel = switch (selectedType) {
                case NONE -> createNoDirectoryConfigPanel();
                case MANUAL_IMPORT -> createManualImportConfigPanel();
                case ACTIVE_DIRECTORY -> createActiveDirectoryConfigPanel();
                case OPEN_LDAP -> createOpenLdapConfigPanel();
            };
            currentConfigPanel = panel;
            wndPanelConfiguration.add(currentConfigPanel,
                    new GridConstraints(
                            0,
                            0,
                            1,
                            1,
                            GridConstraints.ANCHOR_NORTHWEST,
                            GridConstraints.FILL_BOTH,
                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                            null, null, null));
            currentConfigPanel.setOpaque(false);
            // revalidate and repaint are needed because the children were swapped after the panel
            // was laid out.
            wndPanelConfiguration.revalidate();
            wndPanelConfiguration.repaint();
            // Only changes made after construction mark the settings dirty.
            if (initialized) {
                CommandsDispatcher.getInstance().sendCommand(new CmdDirty());
            }
        } catch (Exception ex) {
            ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
        }
    }

    /**
     * Reflects the currently chosen type and that sub-panel's current form contents.
     */
    public DirectoryConfig getDirectoryConfig() {
        return currentConfigPanel.getDirectoryConfig();
    }

    /**
     * Loads the whole file into memory and wraps an IOException in an unchecked exception that
     * names the path.
     */
    private byte[] readFileBytes(final String filePath) {
        try {
            return Files.readAllBytes(Path.of(filePath));
        } catch (IOException e) {
            throw new RuntimeException("Failed to read file: " + filePath, e);
        }
    }

    private DirectoryConfigPanel createNoDirectoryConfigPanel() {
        return new NoDirectoryConfigPanel();
    }

    private DirectoryConfigPanel createManualImportConfigPanel() {
        return new ManualImportDirectoryConfigPanel(context);
    }

    private DirectoryConfigPanel createActiveDirectoryConfigPanel() {
        // If getAs yields null, ActiveDirectoryConfigPanel leaves out its Test Connection button.
        final DirectoryConnectionTester directoryConnectionTester = context.getAs(DirectoryConnectionTester.class);
        // The stored config is reused only when it is an ActiveDirectoryConfig; otherwise the form
        // starts from ActiveDirectoryConfig.empty().
        return new ActiveDirectoryConfigPanel(context, directoryConfig instanceof ActiveDirectoryConfig adc ? adc : ActiveDirectoryConfig.empty(), directoryConnectionTester);
    }

    private DirectoryConfigPanel createOpenLdapConfigPanel() {
        final DirectoryConnectionTester directoryConnectionTester = context.getAs(DirectoryConnectionTester.class);
        // Same selection rule as the Active Directory case, applied to OpenLdapConfig.
        return new OpenLdapConfigPanel(context, directoryConfig instanceof OpenLdapConfig olc ? olc : OpenLdapConfig.empty(), directoryConnectionTester);
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return OnlineHelpUrl.DIRECTORY_SERVICE_PANEL;
    }
}
