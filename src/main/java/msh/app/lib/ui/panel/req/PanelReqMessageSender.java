package msh.app.lib.ui.panel.req;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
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

import msh.app.lib.MatchByType;
import msh.app.lib.req.desc.DomainMatch;
import msh.app.lib.req.desc.GroupMatch;
import msh.app.lib.req.desc.MessageSenderReqDesc;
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

public class PanelReqMessageSender extends AbstractDescPanel<IReqDesc> {

    private final IContext            context;
    private final OnlineHelpUrl       onlineHelpUrl;
    private       JRadioButton        wndRadioEmailAddress;
    private       JTextField          wndTextEmailAddress;
    private       JComboBox<ComboItemMatchUsing>      wndComboMatchUsing;
    private       JRadioButton        wndRadioUser;
    private       JTextField          wndTextUser;
    private       JButton             wndButtonUser;
    private       JRadioButton        wndRadioGroup;
    private       JTextField          wndTextGroup;
    private       JButton             wndButtonGroup;
    private       JRadioButton        wndRadioDomain;
    private       JTextField          wndTextDomain;
    private       JButton             wndButtonDomain;
    private       JPanel              wndPanelBackground;
    private       String              selectedUserId;
    private       String              selectedGroupId;
    private       String              selectedDomainId;

    /**
     * Create panel.
     */
    public PanelReqMessageSender(final IContext          context,
                                 final MessageSenderReqDesc messageSenderReqDesc,
                                 final OnlineHelpUrl          onlineHelpUrl) {
        super();

        this.context      = context;
        this.onlineHelpUrl = onlineHelpUrl;

        $$$setupUI$$$();

        Arrays.stream(new SearchPatternType[]{ SearchPatternType.EXACT, SearchPatternType.WILDCARDS, SearchPatternType.REGEX })
                .forEach(type -> wndComboMatchUsing.addItem(new ComboItemMatchUsing(type)));

        setFields(messageSenderReqDesc);

        // Listeners

        TextFieldHelper.addListener(wndTextEmailAddress, this::updateControlsState);

        this.wndRadioEmailAddress. addActionListener(actionEvent -> updateControlsState());
        this.wndRadioUser.         addActionListener(actionEvent -> updateControlsState());
        this.wndRadioGroup.        addActionListener(actionEvent -> updateControlsState());
        this.wndRadioDomain.       addActionListener(actionEvent -> updateControlsState());

        this.wndButtonUser.        addActionListener(this::userButtonListener);
        this.wndButtonGroup.       addActionListener(this::groupButtonListener);
        this.wndButtonDomain.      addActionListener(this::domainButtonListener);

        this.updateControlsState();

        // Update selected user/group/domain
        this.updateSelectedTextField();
    }

    private void setFields(MessageSenderReqDesc desc) {
        if(Objects.isNull(desc)) {
            this.wndRadioEmailAddress.setSelected(true);
            return;
        }
        switch (desc.getMatchByType()) {
            case EMAIL ->         this.wndRadioEmailAddress.setSelected(true);
            case USER ->          this.wndRadioUser.setSelected(true);
            case GROUP ->         this.wndRadioGroup.setSelected(true);
            case GROUP_ADDRESS -> this.wndRadioGroup.setSelected(true);
            case DOMAIN ->        this.wndRadioDomain.setSelected(true);
        }

        this.wndTextEmailAddress.setText(desc.getEmailAddress());
        this.wndComboMatchUsing.setSelectedItem(new ComboItemMatchUsing(desc.getSearchPatternType()));

        this.selectedUserId   = Optional.ofNullable(desc.getUserMatch()  ).map(UserMatch::id).orElse(null);
        this.selectedGroupId  = Optional.ofNullable(desc.getGroupMatch() ).map(GroupMatch::id).orElse(null);
        this.selectedDomainId = Optional.ofNullable(desc.getDomainMatch()).map(DomainMatch::id).orElse(null);
    }

    /**
     * What happens when the user clicks the domain button.
     */
    private void domainButtonListener(ActionEvent actionEvent) {

        DlgSelectDomain dlg = null;
        try {
            final var env = Optional.ofNullable(context.get(IUIEnvContext.class))
                    .map(IUIEnvContext.class::cast)
                    .orElseThrow();

            dlg = new DlgSelectDomain(env.getMainFrame(), this.context, this.getDomainAttributesList());
            dlg.setSelectedDomainId(this.selectedDomainId);

            if (dlg.showDialog() != DialogResult.OK) {
                return;
            }

            this.selectedDomainId = dlg.getSelectedDomainId();
            this.updateSelectedTextField();
            this.updateControlsState();

        } catch (final Exception ex) {
            Optional.ofNullable(context.get(IUIMessageHandler.class))
                    .map(IUIMessageHandler.class::cast)
                    .ifPresent(handler -> handler.showException(ex));
        } finally {
            Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
        }
    }

    /**
     * What happens when the user clicks the group button.
     */
    private void groupButtonListener(ActionEvent actionEvent) {
        DlgSelectGroup dlg = null;
        try {
            final var env = Optional.ofNullable(context.get(IUIEnvContext.class))
                    .map(IUIEnvContext.class::cast)
                    .orElseThrow();

            dlg = new DlgSelectGroup(env.getMainFrame(), this.context, this.getGroupAttributesList());
            dlg.setSelectedEntry(this.selectedGroupId);

            if (dlg.showDialog() != DialogResult.OK) {
                return;
            }

            this.selectedGroupId = dlg.getSelectedEntry().id();
            this.updateSelectedTextField();
            this.updateControlsState();

        } catch (final Exception ex) {
            Optional.ofNullable(context.get(IUIMessageHandler.class))
                    .map(IUIMessageHandler.class::cast)
                    .ifPresent(handler -> handler.showException(ex));
        } finally {
            Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
        }
    }

    /**
     * What happens when the user clicks the user button.
     */
    private void userButtonListener(ActionEvent actionEvent) {

        DlgSelectUser dlg = null;
        try {
            dlg = new DlgSelectUser(this.context, this.getUsersAttributesList());
            dlg.setSelectedEntry(this.selectedUserId);

            if (dlg.showDialog() != DialogResult.OK) {
                return;
            }

            this.selectedUserId = dlg.getSelectedEntry().id();
            this.updateSelectedTextField();
            this.updateControlsState();

        } catch (final Exception  ex) {
            Optional.ofNullable(context.get(IUIMessageHandler.class))
                    .map(IUIMessageHandler.class::cast)
                    .ifPresent(handler -> handler.showException(ex));
        } finally {
            Optional.ofNullable(dlg).ifPresent(DlgBase::dispose);
        }
    }

    private void updateSelectedTextField() {
        this.wndTextUser  .setText(Optional.ofNullable(this.selectedUserId)
                .flatMap(id -> this.getUsersAttributesList().stream()
                        .filter(user -> user.id().equalsIgnoreCase(id))
                        .findFirst())
                .map(user -> "%s <%s>".formatted(user.displayName(), user.email()))
                .orElse(StringHelper.empty()));
        this.wndTextGroup .setText(Optional.ofNullable(this.selectedGroupId)
                .flatMap(id -> this.getGroupAttributesList().stream()
                        .filter(groupAttributes -> groupAttributes.id().equalsIgnoreCase(id))
                        .findFirst())
                .map(group -> "%s <%s>".formatted(group.name(), group.email()))
                .orElse(StringHelper.empty()));
        this.wndTextDomain.setText(Optional.ofNullable(this.selectedDomainId)
                .flatMap(id -> this.getDomainAttributesList().stream()
                        .filter(domainAttributes -> domainAttributes.id().equalsIgnoreCase(id))
                        .findFirst())
                .map(DomainAttributes::name)
                .orElse(StringHelper.empty()));
    }

    @Override
    public IReqDesc getDesc() {
        MatchByType matchByType = MatchByType.EMAIL;
        if(this.wndRadioUser.isSelected()) {
            matchByType = MatchByType.USER;
        }
        else if(this.wndRadioGroup.isSelected()) {
            matchByType = MatchByType.GROUP;
        }
        else if(this.wndRadioDomain.isSelected()) {
            matchByType = MatchByType.DOMAIN;
        }

        final var searchPatternType = Optional.ofNullable(this.wndComboMatchUsing.getSelectedItem())
                .map(ComboItemMatchUsing.class::cast)
                .map(ComboItemMatchUsing::searchPatternType)
                .orElseThrow();
        final var emailAddress = this.wndTextEmailAddress.getText().trim();

        final var userMatch = Optional.ofNullable(this.selectedUserId)
                .flatMap(id -> this.getUsersAttributesList().stream()
                        .filter(attributes -> attributes.id().equalsIgnoreCase(id))
                        .findFirst())
                .map(user -> new UserMatch(user.id(), user.email(), user.displayName()))
                .orElse(null);

        final var groupMatch = Optional.ofNullable(this.selectedGroupId)
                .flatMap(id -> this.getGroupAttributesList().stream()
                        .filter(attributes -> attributes.id().equalsIgnoreCase(id))
                        .findFirst())
                .map(group -> new GroupMatch(group.id(), group.email(), group.name()))
                .orElse(null);

        final var domainMatch = Optional.ofNullable(this.selectedDomainId)
                .flatMap(id -> this.getDomainAttributesList().stream()
                        .filter(attributes -> attributes.id().equalsIgnoreCase(id))
                        .findFirst())
                .map(domain -> new DomainMatch(domain.id(), domain.name()))
                .orElse(null);

        return new MessageSenderReqDesc(
                matchByType,
                emailAddress,
                searchPatternType,
                userMatch,
                groupMatch,
                domainMatch
        );
    }

    @Override
    public String getWindowTitle() {
        return "Message Sender";
    }

    @Override
    public void updateControlsState() {
        final var isEmailSelected  = this.wndRadioEmailAddress.isSelected();
        final var isUserSelected   = this.wndRadioUser.isSelected();
        final var isGroupSelected  = this.wndRadioGroup.isSelected();
        final var isDomainSelected = this.wndRadioDomain.isSelected();

        this.wndTextEmailAddress.setEnabled(isEmailSelected);
        this.wndComboMatchUsing .setEnabled(isEmailSelected);

        this.wndButtonUser .setEnabled(isUserSelected);
        this.wndTextUser   .setEnabled(isUserSelected);

        this.wndTextGroup  .setEnabled(isGroupSelected);

        this.wndTextDomain .setEnabled(isDomainSelected);
        this.wndButtonGroup.setEnabled(isGroupSelected);
        this.wndButtonDomain.setEnabled(isDomainSelected);

        final var event = new DescPanelEvent(this);
        event.enableButtonOK = (isEmailSelected  && StringUtils.isNotBlank(this.wndTextEmailAddress.getText()))
                            || (isUserSelected   && Objects.nonNull(this.selectedUserId))
                            || (isGroupSelected  && Objects.nonNull(this.selectedGroupId))
                            || (isDomainSelected && Objects.nonNull(this.selectedDomainId));
        this.fireUpdateControlsEvent(event);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        wndPanelBackground.setLayout(new GridLayoutManager(11, 2, new Insets(10, 10, 10, 10), -1, -1));
        wndRadioEmailAddress = new JRadioButton();
        wndRadioEmailAddress.setText("Email address");
        wndRadioEmailAddress.setMnemonic('E');
        wndRadioEmailAddress.setDisplayedMnemonicIndex(0);
        wndPanelBackground.add(wndRadioEmailAddress, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        wndPanelBackground.add(spacer1, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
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
        label1.setLabelFor(wndComboMatchUsing);
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(wndRadioEmailAddress);
        buttonGroup.add(wndRadioUser);
        buttonGroup.add(wndRadioGroup);
        buttonGroup.add(wndRadioDomain);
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
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return this.onlineHelpUrl;
    }

    private GroupAttributesList getGroupAttributesList() {
        return Optional.ofNullable(this.context.get(GroupAttributesList.class))
                .map(GroupAttributesList.class::cast)
                .orElse(new GroupAttributesList());
    }

    private UsersAttributesList getUsersAttributesList() {
        return Optional.ofNullable(this.context.get(UsersAttributesList.class))
                .map(UsersAttributesList.class::cast)
                .orElse(new UsersAttributesList());
    }

    private DomainAttributesList getDomainAttributesList() {
        return Optional.ofNullable(this.context.get(DomainAttributesList.class))
                .map(DomainAttributesList.class::cast)
                .orElse(new DomainAttributesList());
    }

    private record ComboItemMatchUsing(SearchPatternType searchPatternType) {

        @Override
        public String toString() {
            return this.searchPatternType.toStringDisplayable();
        }
    }
}
