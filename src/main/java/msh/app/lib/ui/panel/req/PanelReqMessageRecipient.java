package msh.app.lib.ui.panel.req;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import lombok.EqualsAndHashCode;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.MatchByType;
import msh.app.lib.ParticipantType;
import msh.app.lib.req.desc.DomainMatch;
import msh.app.lib.req.desc.GroupMatch;
import msh.app.lib.req.desc.MessageRecipientReqDesc;
import msh.app.lib.req.desc.UserMatch;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.dlg.DlgSelectDomain;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectGroup;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectUser;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.userattributes.DomainAttributes;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.SearchPatternType;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.textfield.TextFieldHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Description panel for message recipient
 */
@SuppressWarnings("MagicConstant")
public class PanelReqMessageRecipient extends AbstractDescPanel<IReqDesc> {

    private static final Map<String, List<ParticipantType>> PARTICIPANTS_BY_TYPE
            = new LinkedHashMap<>() {{
        put("TO", List.of(ParticipantType.TO));
        put("CC", List.of(ParticipantType.CC));
        put("BCC", List.of(ParticipantType.BCC));
        put("TO_CC", List.of(ParticipantType.TO, ParticipantType.CC));
        put("TO_BCC", List.of(ParticipantType.TO, ParticipantType.BCC));
        put("CC_BCC", List.of(ParticipantType.CC, ParticipantType.BCC));
        put("TO_CC_BCC", List.of(ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC));
    }};
    private final IContext context;
    private final OnlineHelpUrl onlineHelpUrl;
    private JRadioButton wndRadioEmailAddress;
    private JTextField wndTextEmailAddress;
    private JComboBox<ComboItemMatchUsing> wndComboMatchUsing;
    private JRadioButton wndRadioUser;
    private JTextField wndTextUser;
    private JButton wndButtonUser;
    private JRadioButton wndRadioGroup;
    private JTextField wndTextGroup;
    private JButton wndButtonGroup;
    private JRadioButton wndRadioDomain;
    private JTextField wndTextDomain;
    private JButton wndButtonDomain;
    private JPanel wndPanelBackground;
    private JComboBox<ParticipantComboBoxItem> wndComboSearchIn;
    private JRadioButton wndRadioTrueWhenOneMatched;
    private JRadioButton wndRadioTrueWhenAllMatched;

    private String selectedUserId;
    private String selectedGroupId;
    private String selectedDomainId;

    /**
     * Constructs panel
     *
     * @param context                  context
     * @param messageRecipientReqDesc  recipient description
     * @param onlineHelpUrl            URL for online help
     */
    public PanelReqMessageRecipient(IContext context, MessageRecipientReqDesc messageRecipientReqDesc, OnlineHelpUrl onlineHelpUrl) {
        this.context = context;
        this.onlineHelpUrl = onlineHelpUrl;
        $$$setupUI$$$();
        // Fill data in combo boxes
        Arrays.stream(new SearchPatternType[]{
            SearchPatternType.EXACT, SearchPatternType.WILDCARDS, SearchPatternType.REGEX
        }).forEach(type -> wndComboMatchUsing.addItem(new ComboItemMatchUsing(type)));
        PARTICIPANTS_BY_TYPE.forEach((id, participantTypeList) -> wndComboSearchIn.addItem(new ParticipantComboBoxItem(id, participantTypeList)));
        // Fill controls with data from description
        setFields(messageRecipientReqDesc);
        // Adds listener to some elements
        TextFieldHelper.addListener(wndTextEmailAddress, this::updateControlsState);
        wndRadioEmailAddress.addActionListener(e -> updateControlsState());
        wndRadioUser.addActionListener(e -> updateControlsState());
        wndRadioGroup.addActionListener(e -> updateControlsState());
        wndRadioDomain.addActionListener(e -> updateControlsState());
        wndButtonUser.addActionListener(this::userButtonListener);
        wndButtonGroup.addActionListener(this::groupButtonListener);
        wndButtonDomain.addActionListener(this::domainButtonListener);
        // Refresh all controls states
        updateControlsState();
        updateSelectedTextField();
    }

    /**
     * Sets all control fields with values from dialog parameter
     *
     * @param desc description
     */
    private void setFields(MessageRecipientReqDesc desc) {
        // Return immediately if dialog parameter has null value
        if (Objects.isNull(desc)) {
            return;
        }
        // Select match type
        switch (desc.getMatchByType()) {
            case EMAIL -> wndRadioEmailAddress.setSelected(true);
            case USER -> wndRadioUser.setSelected(true);
            case GROUP -> wndRadioGroup.setSelected(true);
            case GROUP_ADDRESS -> wndRadioGroup.setSelected(true);
            case DOMAIN -> wndRadioDomain.setSelected(true);
        }
        // Set email address
        wndTextEmailAddress.setText(desc.getEmailAddress());
        // Set using type
        wndComboMatchUsing.setSelectedItem(new ComboItemMatchUsing(desc.getSearchPatternType()));
        // Retain ids
        selectedUserId = Optional.ofNullable(desc.getUserMatch()).map(UserMatch::id).orElse(null);
        selectedGroupId = Optional.ofNullable(desc.getGroupMatch()).map(GroupMatch::id).orElse(null);
        selectedDomainId = Optional.ofNullable(desc.getDomainMatch()).map(DomainMatch::id).orElse(null);
        // Select AnyOrAll
        switch (desc.getAnyOrAllType()) {
            case ANY -> wndRadioTrueWhenOneMatched.setSelected(true);
            case ALL -> wndRadioTrueWhenAllMatched.setSelected(true);
        }
        // Select field in which to search
        wndComboSearchIn.setSelectedItem(new ParticipantComboBoxItem(desc.getParticipantTypes()));
    }

    /**
     * Listener for the domain `Browse...` button
     *
     * @param actionEvent action event
     */
    private void domainButtonListener(ActionEvent actionEvent) {
        DlgSelectDomain dlg = null;
        try {
            IUIEnvContext env = Optional.ofNullable(context.get(IUIEnvContext.class)).map(IUIEnvContext.class::cast).orElseThrow();
            dlg = new DlgSelectDomain(env.getMainFrame(), context, getDomainAttributesList());
            dlg.setSelectedDomainId(selectedDomainId);
            if (dlg.showDialog() != DialogResult.OK) {
                return;
            }
            selectedDomainId = dlg.getSelectedDomainId();
            updateSelectedTextField();
            updateControlsState();
        } catch (Exception ex) {
            Optional.ofNullable(context.get(IUIMessageHandler.class)).map(IUIMessageHandler.class::cast).ifPresent(handler -> handler.showException(ex));
        } finally {
            Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
        }
    }

    /**
     * Listener for the group `Browse...` button
     *
     * @param actionEvent action event
     */
    private void groupButtonListener(ActionEvent actionEvent) {
        DlgSelectGroup dlg = null;
        try {
            IUIEnvContext env = Optional.ofNullable(context.get(IUIEnvContext.class)).map(IUIEnvContext.class::cast).orElseThrow();
            dlg = new DlgSelectGroup(env.getMainFrame(), context, getGroupAttributesList());
            dlg.setSelectedEntry(selectedGroupId);
            if (dlg.showDialog() != DialogResult.OK) {
                return;
            }
            selectedGroupId = dlg.getSelectedEntry().id();
            updateSelectedTextField();
            updateControlsState();
        } catch (Exception ex) {
            Optional.ofNullable(context.get(IUIMessageHandler.class)).map(IUIMessageHandler.class::cast).ifPresent(handler -> handler.showException(ex));
        } finally {
            Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
        }
    }

    /**
     * Listener for the user `Browse...` button
     *
     * @param actionEvent action event
     */
    private void userButtonListener(ActionEvent actionEvent) {
        DlgSelectUser dlg = null;
        try {
            dlg = new DlgSelectUser(context, getUsersAttributesList());
            dlg.setSelectedEntry(selectedUserId);
            if (dlg.showDialog() != DialogResult.OK) {
                return;
            }
            selectedUserId = dlg.getSelectedEntry().id();
            updateSelectedTextField();
            updateControlsState();
        } catch (Exception ex) {
            Optional.ofNullable(context.get(IUIMessageHandler.class)).map(IUIMessageHandler.class::cast).ifPresent(handler -> handler.showException(ex));
        } finally {
            Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
        }
    }

    /**
     * Updates all selected id to corresponding text fields
     */
    private void updateSelectedTextField() {
        wndTextUser.setText(Optional.ofNullable(selectedUserId)
                .flatMap(id -> getUsersAttributesList().stream().filter(attributes -> attributes.id().equalsIgnoreCase(id)).findFirst())
                .map(user -> "%s <%s>".formatted(user.displayName(), user.email()))
                .orElse(StringHelper.empty()));
        wndTextGroup.setText(Optional.ofNullable(selectedGroupId)
                .flatMap(id -> getGroupAttributesList().stream().filter(groupAttributes -> groupAttributes.id().equalsIgnoreCase(id)).findFirst())
                .map(group -> "%s <%s>".formatted(group.name(), group.email()))
                .orElse(StringHelper.empty()));
        wndTextDomain.setText(Optional.ofNullable(selectedDomainId)
                .flatMap(id -> getDomainAttributesList().stream().filter(domainAttributes -> domainAttributes.id().equalsIgnoreCase(id)).findFirst())
                .map(DomainAttributes::name)
                .orElse(StringHelper.empty()));
    }

    /**
     * Returns description built from data in all controls
     *
     * @return created description object
     */
    @Override
    public IReqDesc getDesc() {
        MatchByType matchByType = MatchByType.EMAIL;
        if (wndRadioUser.isSelected()) {
            matchByType = MatchByType.USER;
        } else if (wndRadioGroup.isSelected()) {
            matchByType = MatchByType.GROUP;
        } else if (wndRadioDomain.isSelected()) {
            matchByType = MatchByType.DOMAIN;
        }
        SearchPatternType searchPatternType = Optional.ofNullable(wndComboMatchUsing.getSelectedItem())
                .map(ComboItemMatchUsing.class::cast)
                .map(ComboItemMatchUsing::searchPatternType)
                .orElseThrow();
        String emailAddress = wndTextEmailAddress.getText().trim();
        List<ParticipantType> searchInType = Optional.ofNullable(wndComboSearchIn.getSelectedItem())
                .map(ParticipantComboBoxItem.class::cast)
                .map(ParticipantComboBoxItem::getParticipantTypes)
                .orElseThrow();
        AnyOrAllType anyOrAll = wndRadioTrueWhenOneMatched.isSelected() ? AnyOrAllType.ANY : AnyOrAllType.ALL;
        UserMatch userMatch = Optional.ofNullable(selectedUserId)
                .flatMap(id -> getUsersAttributesList().stream().filter(attributes -> attributes.id().equalsIgnoreCase(id)).findFirst())
                .map(user -> new UserMatch(user.id(),user.email(), user.displayName()))
                .orElse(null);
        GroupMatch groupMatch = Optional.ofNullable(selectedGroupId)
                .flatMap(id -> getGroupAttributesList().stream().filter(attributes -> attributes.id().equalsIgnoreCase(id)).findFirst())
                .map(group -> new GroupMatch(group.id(), group.email(), group.name()))
                .orElse(null);
        DomainMatch domainMatch = Optional.ofNullable(selectedDomainId)
                .flatMap(id -> getDomainAttributesList().stream().filter(attributes -> attributes.id().equalsIgnoreCase(id)).findFirst())
                .map(domain -> new DomainMatch(domain.id(), domain.name()))
                .orElse(null);
        return new MessageRecipientReqDesc(matchByType, emailAddress, searchPatternType, userMatch, groupMatch, domainMatch, searchInType, anyOrAll);
    }

    /**
     * Returns window title
     *
     * @return defined window title
     */
    @Override
    public String getWindowTitle() {
        return "Message Recipient";
    }

    /**
     * Refresh controls state
     */
    @Override
    public void updateControlsState() {
        boolean emailAddressSelected = wndRadioEmailAddress.isSelected();
        boolean userSelected = wndRadioUser.isSelected();
        boolean groupSelected = wndRadioGroup.isSelected();
        boolean domainSelected = wndRadioDomain.isSelected();
        wndTextEmailAddress.setEnabled(emailAddressSelected);
        wndComboMatchUsing.setEnabled(emailAddressSelected);
        wndButtonUser.setEnabled(userSelected);
        wndTextUser.setEnabled(userSelected);
        wndTextGroup.setEnabled(groupSelected);
        wndTextDomain.setEnabled(domainSelected);
        wndButtonGroup.setEnabled(groupSelected);
        wndButtonDomain.setEnabled(domainSelected);
        DescPanelEvent event = new DescPanelEvent(this);
        event.enableButtonOK =
                (emailAddressSelected && StringUtils.isNotBlank(wndTextEmailAddress.getText()))
                || (userSelected && Objects.nonNull(selectedUserId))
                || (groupSelected && Objects.nonNull(selectedGroupId))
                || (domainSelected && Objects.nonNull(selectedDomainId));
        fireUpdateControlsEvent(event);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        wndPanelBackground.setLayout(new GridLayoutManager(15, 2, new Insets(10, 10, 10, 10), -1, -1));
        wndRadioEmailAddress = new JRadioButton();
        wndRadioEmailAddress.setText("Email address");
        wndRadioEmailAddress.setMnemonic('E');
        wndRadioEmailAddress.setDisplayedMnemonicIndex(0);
        wndPanelBackground.add(wndRadioEmailAddress, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        wndPanelBackground.add(spacer1, new GridConstraints(14, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        wndTextEmailAddress = new JTextField();
        wndPanelBackground.add(wndTextEmailAddress, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("Match email address using:");
        label1.setDisplayedMnemonic('M');
        label1.setDisplayedMnemonicIndex(0);
        wndPanelBackground.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndPanelBackground.add(wndComboMatchUsing, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(200, -1), 0, false));
        wndRadioUser = new JRadioButton();
        wndRadioUser.setText("User");
        wndRadioUser.setMnemonic('U');
        wndRadioUser.setDisplayedMnemonicIndex(0);
        wndPanelBackground.add(wndRadioUser, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndTextUser = new JTextField();
        wndTextUser.setEditable(false);
        wndPanelBackground.add(wndTextUser, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        wndButtonUser = new JButton();
        wndButtonUser.setText("Browse...");
        wndButtonUser.setMnemonic('B');
        wndButtonUser.setDisplayedMnemonicIndex(0);
        wndPanelBackground.add(wndButtonUser, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndRadioGroup = new JRadioButton();
        wndRadioGroup.setText("In Group");
        wndRadioGroup.setMnemonic('G');
        wndRadioGroup.setDisplayedMnemonicIndex(3);
        wndPanelBackground.add(wndRadioGroup, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndTextGroup = new JTextField();
        wndTextGroup.setEditable(false);
        wndPanelBackground.add(wndTextGroup, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        wndButtonGroup = new JButton();
        wndButtonGroup.setText("Browse...");
        wndButtonGroup.setMnemonic('R');
        wndButtonGroup.setDisplayedMnemonicIndex(1);
        wndPanelBackground.add(wndButtonGroup, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndRadioDomain = new JRadioButton();
        wndRadioDomain.setText("In Domain");
        wndRadioDomain.setMnemonic('D');
        wndRadioDomain.setDisplayedMnemonicIndex(3);
        wndPanelBackground.add(wndRadioDomain, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndTextDomain = new JTextField();
        wndTextDomain.setEditable(false);
        wndPanelBackground.add(wndTextDomain, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        wndButtonDomain = new JButton();
        wndButtonDomain.setText("Browse...");
        wndButtonDomain.setMnemonic('O');
        wndButtonDomain.setDisplayedMnemonicIndex(2);
        wndPanelBackground.add(wndButtonDomain, new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        label2.setText("Search email address in:");
        wndPanelBackground.add(label2, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndPanelBackground.add(wndComboSearchIn, new GridConstraints(11, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(200, -1), 0, false));
        wndRadioTrueWhenOneMatched = new JRadioButton();
        wndRadioTrueWhenOneMatched.setSelected(true);
        wndRadioTrueWhenOneMatched.setText("True only if at least one recipient is matched");
        wndRadioTrueWhenOneMatched.setMnemonic('O');
        wndRadioTrueWhenOneMatched.setDisplayedMnemonicIndex(5);
        wndPanelBackground.add(wndRadioTrueWhenOneMatched, new GridConstraints(12, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        wndRadioTrueWhenAllMatched = new JRadioButton();
        wndRadioTrueWhenAllMatched.setText("True only if all recipients are matched");
        wndRadioTrueWhenAllMatched.setMnemonic('A');
        wndRadioTrueWhenAllMatched.setDisplayedMnemonicIndex(13);
        wndPanelBackground.add(wndRadioTrueWhenAllMatched, new GridConstraints(13, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        label1.setLabelFor(wndComboMatchUsing);
        label2.setLabelFor(wndComboSearchIn);
        ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(wndRadioEmailAddress);
        buttonGroup.add(wndRadioUser);
        buttonGroup.add(wndRadioGroup);
        buttonGroup.add(wndRadioDomain);
        buttonGroup = new ButtonGroup();
        buttonGroup.add(wndRadioTrueWhenOneMatched);
        buttonGroup.add(wndRadioTrueWhenAllMatched);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return wndPanelBackground;
    }

    private void createUIComponents() {
        wndPanelBackground = this;
        wndComboMatchUsing = new JComboBox<>();
        wndComboSearchIn = new JComboBox<>();
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return onlineHelpUrl;
    }

    /**
     * Returns list of groups from context or create empty list
     *
     * @return list of groups
     */
    private GroupAttributesList getGroupAttributesList() {
        return Optional.ofNullable(context.get(GroupAttributesList.class))
                .map(GroupAttributesList.class::cast)
                .orElse(new GroupAttributesList());
    }

    /**
     * Returns list of domains from context or create empty list
     *
     * @return list of domains
     */
    private DomainAttributesList getDomainAttributesList() {
        return Optional.ofNullable(context.get(DomainAttributesList.class))
                .map(DomainAttributesList.class::cast)
                .orElse(new DomainAttributesList());
    }

    /**
     * Returns list of users from context or create empty user list
     *
     * @return list of users
     */
    private UsersAttributesList getUsersAttributesList() {
        return Optional.ofNullable(context.get(UsersAttributesList.class))
                .map(UsersAttributesList.class::cast)
                .orElse(new UsersAttributesList());
    }

    /**
     * Combo item for search using field
     */
    private record ComboItemMatchUsing(SearchPatternType searchPatternType) {
        @Override
        public String toString() {
            return searchPatternType.toStringDisplayable();
        }
    }

    /**
     * Combo item for the recipient fields to search in
     */
    @EqualsAndHashCode
    public static class ParticipantComboBoxItem {
        private final  String                      id;
        private final  List<ParticipantType> participantTypeList;

        public ParticipantComboBoxItem(String id, List<ParticipantType> participantTypeList) {
            this.id = id;
            this.participantTypeList = participantTypeList;
        }
        public ParticipantComboBoxItem(List<ParticipantType> types) {
            this.participantTypeList = types;
            id = PARTICIPANTS_BY_TYPE.entrySet().stream().filter(e -> e.getValue().equals(types)).map(Map.Entry::getKey).findFirst().orElse("");
        }

        @Override
        public String toString() {
            return switch (id) {
                case "TO" -> "only in TO field";
                case "CC" -> "only in CC field";
                case "BCC" -> "only in BCC field";
                case "TO_CC" -> "in TO and CC field";
                case "TO_BCC" -> "in TO and BCC field";
                case "CC_BCC" -> "in CC and BCC field";
                case "TO_CC_BCC" -> "in TO, CC and BCC field";
                default -> "in none fields";
            };

        }

        public List<ParticipantType> getParticipantTypes() {
            return participantTypeList;
        }
    }
}
