/*
 * Swing banner for the error state: a white message label with More... and Close buttons on a dark
 * red background. setException stores the exception and shows its message, cut and HTML-escaped.
 * More... opens the stored exception in the DlgMshException dialog, and Close returns the
 * container to NORMAL; each handler shows its own failure the same way.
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
import javax.swing.LayoutStyle;

import msh.lib.base.exceptions.MshException;
import msh.lib.base.iface.IContext;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.panel.iface.IContentPanelContainer;

/**
 * Panel for "error" state
 */
@SuppressWarnings("unused")
public class PanelError extends JPanel implements IPanelState {
    private static final long serialVersionUID = 751891464890306587L;

    private final IContext context;
    private JLabel wndLabelMessage;
    private IContentPanelContainer parent;
    /**
     * Set only by setException and read by More...; it stays null until then.
     */
    private MshException exception;

    public PanelError(IContext context, IContentPanelContainer parent) {
        this.context = context;
        this.parent = parent;

        setPreferredSize(new Dimension(350, 50));
        setBackground(new Color(185, 0, 40));
        setLayout(new BorderLayout(0, 0));

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        add(panel, BorderLayout.EAST);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JPanel panel_1 = new JPanel();
        panel_1.setOpaque(false);
        add(panel_1, BorderLayout.CENTER);
        
        wndLabelMessage = new JLabel("Error!");
        wndLabelMessage.setForeground(new Color(255, 255, 255));

        JButton btnNewButton = new JButton("Close");
        btnNewButton.addActionListener(new ButtonCloseAction());

        JButton wndButtonShowMore = new JButton("More...");
        wndButtonShowMore.addActionListener(new ButtonShowMoreAction());
        GroupLayout gl_panel_1 = new GroupLayout(panel_1);
        // The label has a minimum width of 1 and no upper bound, so it takes all spare width while
        // both buttons keep their preferred sizes to its right.
        gl_panel_1.setHorizontalGroup(gl_panel_1.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(gl_panel_1.createSequentialGroup().addGap(5)
                        .addComponent(wndLabelMessage, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(wndButtonShowMore)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnNewButton).addContainerGap()));
        // Vertically the label stretches from a 5-pixel top gap down to the container gap, while
        // the buttons share a baseline beside it.
        gl_panel_1.setVerticalGroup(gl_panel_1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(gl_panel_1.createSequentialGroup().addGap(5)
                        .addGroup(gl_panel_1.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(wndLabelMessage, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                                .addGroup(gl_panel_1.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnNewButton)
                                        .addComponent(wndButtonShowMore)))
                        .addContainerGap()));
        panel_1.setLayout(gl_panel_1);

    }

    @Override
    public String getID() {
        return "15f659eb-ff34-5-baae-5a27e7f81428";
    }

    public void setException(MshException ex) {
        exception = ex;
        // Used when ex is null; a non-null exception whose message is null gets the longer
        // fallback below instead.
        String message = "Unknown error! Try again."; 
        if (ex != null) {
            try {
                message = ex.getMessage();
                if (message == null) {
                    message = "Application has encountered a problem, sorry for the inconvenience.";
                }
            } catch (Exception e) {
                // If getMessage throws, message still holds the default text, so the label shows
                // the default followed by the internal error text.
                message += String.format(" Internal error: %s", e.getMessage());
            }
        }
        
        // Example: a 250-character message keeps its first 200 characters; the cut comes before
        // escaping, so the escaped text can be longer.
        if (message.length() > 200) {
            message = message.substring(0, 200);
        }
        
        // The label renders HTML, so the message's own angle brackets must not be read as markup;
        // & is replaced first so the &lt; and &gt; added next are not escaped again, e.g. a<b
        // becomes a&lt;b.
        message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        wndLabelMessage.setText("<html>" + message + "<html>");
    }

    private final class ButtonCloseAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                if (parent == null) {
                    return;
                }
                // Hands the container a plain NORMAL state; an exception from that call is shown
                // in the dialog.
                parent.setContentPanelInfo(ContentPanelInfo.of(ContentPanelState.NORMAL));
            } catch (Exception e) {
                DlgMshException.showDialog(context, e);
            }
        }
    }

    private final class ButtonShowMoreAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Passes the stored exception, which is null until setException runs.
                DlgMshException.showDialog(context, exception);
            } catch (Exception ex) {
                DlgMshException.showDialog(context, ex);
            }
        }
    }
}
