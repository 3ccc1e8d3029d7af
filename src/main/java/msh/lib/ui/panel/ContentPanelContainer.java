/*
 * Swing container that shows one content panel in a scroll pane and, below it, a strip of status
 * panels picked from the content panel's current state. The content panel is linked back through
 * setParent, so its own setContentPanelInfo calls arrive here and swap the status strip. The help
 * button is held by reference only, and setButtonHelpRef must run before setContentPanel for the
 * button's visibility to follow the panel's help URL.
 */
package msh.lib.ui.panel;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import msh.lib.base.exceptions.MshException;
import msh.lib.base.iface.IContext;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.panel.iface.IContentPanelContainer;
import msh.lib.ui.panel.state.PanelAplyingData;
import msh.lib.ui.panel.state.PanelDirty;
import msh.lib.ui.panel.state.PanelError;
import msh.lib.ui.panel.state.PanelInfo;
import msh.lib.ui.panel.state.PanelNormal;
import msh.lib.ui.panel.state.PanelReceivingData;

import org.apache.commons.lang3.StringUtils;

public class ContentPanelContainer extends JPanel implements IContentPanelContainer {

	private static final long serialVersionUID = 2997781698153300168L;
	private JScrollPane scrollPaneContent;
	private PanelInfoContainer panelInfo;

	private PanelDirty panelDirty;
	private PanelReceivingData panelReceivingData = new PanelReceivingData();
	private PanelAplyingData panelApplyingData = new PanelAplyingData();
	private PanelNormal panelNormal = new PanelNormal();
	private PanelInfo panelMessage;
	private PanelError panelError;

	private IContentPanel panel;
	private JButton wndButtonHelp;

	/**
	 * The dirty, error and info panels need the context and this container, so they are built
	 * here; the others need neither and are created with their fields.
	 */
	public ContentPanelContainer(IContext context) {
		panelDirty = new PanelDirty(context, this);
		panelError = new PanelError(context, this);
		panelMessage = new PanelInfo(context, this);

		setLayout(new BorderLayout(0, 0));

		scrollPaneContent = new JScrollPane();
		scrollPaneContent.setBorder(null);
		add(scrollPaneContent, BorderLayout.CENTER);

		panelInfo = new PanelInfoContainer();
		add(panelInfo, BorderLayout.SOUTH);
	}

	@Override
	public void setContentPanelInfo(ContentPanelInfo contentPanelInfo) {
		setContentPanelInfo(contentPanelInfo, null);
	}

	@Override
	public void setContentPanelInfo(ContentPanelInfo contentPanelInfo, MshException ex) {
		// Each state panel is added when the state matches and removed otherwise, so at most one
		// shows at a time; addInfo and removeInfo skip repeats by ID, so a second call with the
		// same state changes nothing.
		if (contentPanelInfo.getState() == ContentPanelState.DIRTY) {
			panelInfo.addInfo(panelDirty);
		} else {
			panelInfo.removeInfo(panelDirty);
		}

		if (contentPanelInfo.getState() == ContentPanelState.RECEIVING_DATA) {
			// The label text is replaced only when the info is non-empty; otherwise the text from
			// an earlier call stays.
			if (StringUtils.isNotEmpty(contentPanelInfo.getInfo()))
				panelReceivingData.setLabelInfo(contentPanelInfo.getInfo());
			panelInfo.addInfo(panelReceivingData);
		} else {
			panelInfo.removeInfo(panelReceivingData);
		}

		if (contentPanelInfo.getState() == ContentPanelState.APPLAYING_DATA) {
			if (StringUtils.isNotEmpty(contentPanelInfo.getInfo()))
				panelApplyingData.setLabelInfo(contentPanelInfo.getInfo());
			panelInfo.addInfo(panelApplyingData);
		} else {
			panelInfo.removeInfo(panelApplyingData);
		}

		if (contentPanelInfo.getState() == ContentPanelState.ERROR) {
			// ex is null when the one-argument overload was used.
			panelError.setException(ex);
			panelInfo.addInfo(panelError);
		} else {
			panelInfo.removeInfo(panelError);
		}

		if (contentPanelInfo.getState() == ContentPanelState.INFO) {
			if (StringUtils.isNotEmpty(contentPanelInfo.getInfo()))
				panelMessage.setInfoMessage(contentPanelInfo.getInfo());
			panelInfo.addInfo(panelMessage);
		} else {
			panelInfo.removeInfo(panelMessage);
		}

		if (contentPanelInfo.getState() == ContentPanelState.NORMAL)
			panelInfo.addInfo(panelNormal);
		else
			panelInfo.removeInfo(panelNormal);
	}

	@Override
	public IContentPanel getContentPanel() {
		return panel;
	}

	@Override
	public void setContentPanel(IContentPanel panel) {
		// Hiding the button first means a null panel, or one without a help URL, never leaves it
		// showing from the previous panel.
		if (wndButtonHelp != null)
			wndButtonHelp.setVisible(false);

		if (panel == null) {
			this.panel = null;
			scrollPaneContent.setViewportView(null);
			return;
		}

		// The viewport needs a Swing component, so another implementation is rejected; by then the
		// button is already hidden while the old panel and viewport stay as they were.
		if (!(panel instanceof JPanel))
			throw new IllegalArgumentException("argument should extend JPanel component");

		this.panel = panel;
		this.panel.setParent(this);

		scrollPaneContent.setViewportView((JPanel) this.panel);

		if (getCurrentPanelOnlineHelpUrl() != null && wndButtonHelp != null)
			wndButtonHelp.setVisible(true);
	}

	@Override
	public void apply() throws Exception {
		if (panel == null)
			return;

		panel.apply();
	}

	@Override
	public void update() throws Exception {
		if (panel == null)
			return;

		panel.update();
	}

	@Override
	public OnlineHelpUrl getCurrentPanelOnlineHelpUrl() {
		return Optional.ofNullable(panel)
					   .map(IContentPanel::getHelpUrl)
					   .orElse(null);
	}

	public void setButtonHelpRef(JButton wndButtonHelp) {
		this.wndButtonHelp = wndButtonHelp;
	}
}
