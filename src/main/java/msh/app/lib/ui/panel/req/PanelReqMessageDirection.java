/*
 * Lets the user pick a message direction, incoming, internal or outgoing, through radio buttons.
 * The constructor builds the layout, then checks the button matching the direction in the given
 * description. getDesc turns the checked button back into a new MessageDirectionReqDesc. The
 * dialog's OK button is always enabled here, since some direction always results.
 */
package msh.app.lib.ui.panel.req;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import msh.app.lib.MessageDirection;
import msh.app.lib.req.desc.MessageDirectionReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqMessageDirection extends AbstractDescPanel<IReqDesc> {
    private final OnlineHelpUrl onlineHelpUrl;
    private JPanel wndPanelBackground;
    private JRadioButton wndRadioIncoming;
    private JRadioButton wndRadioInternal;
    private JRadioButton wndRadioOutgoing;
    private JRadioButton wndRadioMixed;

    public PanelReqMessageDirection(IContext context, MessageDirectionReqDesc
            messageDirectionReqDesc, OnlineHelpUrl onlineHelpUrl) {
        super();
        this.onlineHelpUrl = onlineHelpUrl;

        $$$setupUI$$$();

        initUIComponents();

        // Only these three values check a button; any other value leaves all unchecked, which
        // getDesc then reads as INCOMING.
        switch (messageDirectionReqDesc.getMessageDirection()) {
            case INCOMING:
                wndRadioIncoming.setSelected(true);
                break;
            case INTERNAL:
                wndRadioInternal.setSelected(true);
                break;
            case OUTGOING:
                wndRadioOutgoing.setSelected(true);
                break;
        }
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        // Four rows in one column: the three radio buttons fill rows 0–2, and a spacer in row 3
        // absorbs the extra height so the buttons stay at the top.
        wndPanelBackground.setLayout(new GridLayoutManager(4, 1, new Insets(10, 10,
                10, 10), -1, -1));
        final Spacer spacer1 = new Spacer();
        wndPanelBackground.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null,
                null, null, 0, false));
        wndRadioIncoming = new JRadioButton();
        wndRadioIncoming.setText("Incoming");
        wndRadioIncoming.setMnemonic('I');
        wndRadioIncoming.setDisplayedMnemonicIndex(0);
        // The trailing 1 indents each radio button one level from the panel edge.
        wndPanelBackground.add(wndRadioIncoming, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
        wndRadioInternal = new JRadioButton();
        wndRadioInternal.setText("Internal");
        wndRadioInternal.setMnemonic('N');
        wndRadioInternal.setDisplayedMnemonicIndex(1);
        wndPanelBackground.add(wndRadioInternal, new GridConstraints(1, 0, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
        wndRadioOutgoing = new JRadioButton();
        wndRadioOutgoing.setText("Outgoing");
        wndRadioOutgoing.setMnemonic('O');
        wndRadioOutgoing.setDisplayedMnemonicIndex(0);
        wndPanelBackground.add(wndRadioOutgoing, new GridConstraints(2, 0, 1, 1,
                GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
        // The group makes the three buttons mutually exclusive, so at most one is checked at a
        // time.
        ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(wndRadioIncoming);
        buttonGroup.add(wndRadioInternal);
        buttonGroup.add(wndRadioOutgoing);
    }

    public JComponent $$$getRootComponent$$$() {
        return wndPanelBackground;
    }

    private void createUIComponents() {
        // The panel itself serves as the background container that receives the layout and the
        // buttons.
        wndPanelBackground = this;
    }

    private void initUIComponents() {

    }

    @Override
    public IReqDesc getDesc() {
        // INCOMING is the fallback, returned both when Incoming is checked and when no button is
        // checked.
        MessageDirection selectedDirection = MessageDirection.INCOMING;
        if (wndRadioInternal.isSelected()) {
            selectedDirection = MessageDirection.INTERNAL;
        } else if (wndRadioOutgoing.isSelected()) {
            selectedDirection = MessageDirection.OUTGOING;
        }
        return new MessageDirectionReqDesc(selectedDirection);
    }

    @Override
    public String getWindowTitle() {
        return "Message Direction";
    }

    @Override
    public void updateControlsState() {
        var descPanelEvent = new DescPanelEvent(this);
        // Always true, because getDesc produces a direction in every case.
        descPanelEvent.enableButtonOK = true;
        fireUpdateControlsEvent(descPanelEvent);
    }

    @Override
    public OnlineHelpUrl getHelpUrl() {
        return onlineHelpUrl;
    }
}
