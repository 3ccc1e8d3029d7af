/*
 * Swing banner for an informational message: a label and a Close button on a pale yellow
 * background, laid out by a GroupLayout in the centre panel. setInfoMessage replaces the label
 * text, which starts as "...". Close asks the container to return to the NORMAL state and shows
 * any exception from that call through DlgMshException.
 */
package msh.lib.ui.panel.state;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import msh.lib.base.iface.IContext;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.panel.iface.IContentPanelContainer;

/**
 * Panel for state "message"
 */
public class PanelInfo extends JPanel implements IPanelState {
    private static final long serialVersionUID = 751891464890306587L;

    private JLabel wndLabelMessage;
    private IContentPanelContainer parent;
    private final IContext context;

    public PanelInfo(IContext context, IContentPanelContainer parent) {
        this.context = context;
        this.parent = parent;
        
        setPreferredSize(new Dimension(350, 50));
        setLayout(new BorderLayout(0, 0));
        setBackground(new Color(255, 255, 224));
        
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        add(panel, BorderLayout.EAST);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JPanel panel_1 = new JPanel();
        panel_1.setOpaque(false);
        add(panel_1, BorderLayout.CENTER);
        wndLabelMessage = new JLabel("...");

        JButton btnNewButton = new JButton("Close");
        btnNewButton.addActionListener(new ButtonCloseAction());
        GroupLayout gl_panel_1 = new GroupLayout(panel_1);
        // Horizontally: a 5-pixel left gap, the label at a preferred 199 pixels and free to grow,
        // a fixed 77-pixel gap, then the button and the default container gap.
        gl_panel_1.setHorizontalGroup(
            gl_panel_1.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(gl_panel_1.createSequentialGroup()
                    .addGap(5)
                    .addComponent(wndLabelMessage, GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
                    .addGap(77)
                    .addComponent(btnNewButton)
                    .addContainerGap())
        );
        // Vertically the label has a preferred height of 34 and the button sits beside it, both
        // top-aligned below a 5-pixel gap.
        gl_panel_1.setVerticalGroup(
            gl_panel_1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(gl_panel_1.createSequentialGroup()
                    .addGap(5)
                    .addGroup(gl_panel_1.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(wndLabelMessage, GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE)
                        .addComponent(btnNewButton))
                    .addContainerGap())
        );
        panel_1.setLayout(gl_panel_1);

    }

    @Override
    public String getID() {
        return "edbce008-17c7-4e68-86be-70a1c9b1e3b6";
    }

    /**
     * Does nothing when no container was given; otherwise an exception from setContentPanelInfo is
     * shown in a dialog instead of leaving the listener.
     */
    private final class ButtonCloseAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                if (parent == null) {
                    return;
                }
                parent.setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
            } catch (Exception e) {
                DlgMshException.showDialog(context, e);
            }
        }
    }

    /**
     * The text is passed as is, so JLabel renders it as HTML when it starts with <html>.
     */
    public void setInfoMessage(String message) {
        wndLabelMessage.setText(message);
    }
}
