/*
 * Dialog panel for choosing one of four message types (new, reply, forward, reply or forward) with
 * mutually exclusive radio buttons. The constructor builds the grid of buttons, ticks the button
 * matching the type in the incoming MessageTypeReqDesc and then reports the OK button as enabled.
 * getDesc reads the selection back into a fresh MessageTypeReqDesc, so the panel holds no request
 * object of its own between the two calls.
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

import msh.app.lib.MessageType;
import msh.app.lib.req.desc.MessageTypeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqMessageType extends AbstractDescPanel<IReqDesc> {

	private JPanel wndPanelBackground;
	private JRadioButton wndRadioNew;
	private JRadioButton wndRadioReply;
	private JRadioButton wndRadioForward;
	private JRadioButton wndRadioReplyOrForward;
	private final OnlineHelpUrl onlineHelpUrl;

	
	public PanelReqMessageType(IContext context, MessageTypeReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
		this.onlineHelpUrl = onlineHelpUrl;
		// The radio buttons are created here, so the switch below must come after this call or it
		// would dereference null fields.
		$$$setupUI$$$();
		// A type outside these four cases leaves every button unticked, and getDesc then falls
		// back to NEW.
		switch (desc.getMessageType()) {
		case NEW:
			wndRadioNew.setSelected(true);
			break;
		case REPLY:
			wndRadioReply.setSelected(true);
			break;
		case FORWARD:
			wndRadioForward.setSelected(true);
			break;
		case REPLY_OR_FORWARD:
			wndRadioReplyOrForward.setSelected(true);
			break;
		}
		updateControlsState();
	}

	/**
	 * Builds a single-column grid with four radio rows (0 to 3) and a spacer in row 4 that absorbs
	 * extra height, keeping the buttons packed at the top.
	 */
	private void $$$setupUI$$$() {
		// Must run first: it points wndPanelBackground at this panel, and the setLayout call below
		// would otherwise hit a null field.
		createUIComponents();
		
		wndPanelBackground.setLayout(new GridLayoutManager(5, 1, new Insets(10, 10, 10, 10), -1, -1));
		final Spacer spacer1 = new Spacer();
		wndPanelBackground.add(spacer1,
				new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
						GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0,
						false));
		wndRadioNew = new JRadioButton();
		wndRadioNew.setText("New");
		wndRadioNew.setMnemonic('N');
		wndRadioNew.setDisplayedMnemonicIndex(0);
		wndPanelBackground.add(wndRadioNew, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
		wndRadioReply = new JRadioButton();
		wndRadioReply.setText("Reply");
		wndRadioReply.setMnemonic('R');
		wndRadioReply.setDisplayedMnemonicIndex(0);
		wndPanelBackground.add(wndRadioReply, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
		wndRadioForward = new JRadioButton();
		wndRadioForward.setText("Forward");
		wndRadioForward.setMnemonic('F');
		wndRadioForward.setDisplayedMnemonicIndex(0);
		wndPanelBackground.add(wndRadioForward, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST,
				GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
		wndRadioReplyOrForward = new JRadioButton();
		wndRadioReplyOrForward.setText("Reply or forward");
		wndRadioReplyOrForward.setMnemonic('E');
		// Index 1 underlines the "e" of "Reply", matching the 'E' mnemonic, because 'R' is already
		// taken by the Reply button.
		wndRadioReplyOrForward.setDisplayedMnemonicIndex(1);
		wndPanelBackground.add(wndRadioReplyOrForward,
				new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
						GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
						GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
		// Grouping the four buttons makes selecting one clear the others, so at most one type is
		// ever ticked.
		final ButtonGroup buttonGroup;
		buttonGroup = new ButtonGroup();
		buttonGroup.add(wndRadioNew);
		buttonGroup.add(wndRadioReply);
		buttonGroup.add(wndRadioForward);
		buttonGroup.add(wndRadioReplyOrForward);
	}

	public JComponent $$$getRootComponent$$$() {
		return wndPanelBackground;
	}

	private void createUIComponents() {
		wndPanelBackground = this;
	}

	@Override
	public IReqDesc getDesc() {
		// Buttons are tested in order, and NEW is the default when none of the other three is
		// ticked, including when no button is ticked at all.
		MessageType messageType = MessageType.NEW;
		if (wndRadioReply.isSelected()) {
			messageType = MessageType.REPLY;
		} else if (wndRadioForward.isSelected()) {
			messageType = MessageType.FORWARD;
		} else if (wndRadioReplyOrForward.isSelected()) {
			messageType = MessageType.REPLY_OR_FORWARD;
		}
		return new MessageTypeReqDesc(messageType);
	}

	@Override
	public String getWindowTitle() {
		return "Message Type";
	}

	@Override
	public void updateControlsState() {
		// Any of the four types is a complete answer, so OK is always enabled.
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = true;
		fireUpdateControlsEvent(event);
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return this.onlineHelpUrl;
	}
}
