/*
 * Swing banner for unsaved changes: a label plus Apply and Revert buttons, right-aligned on a
 * salmon background. Apply calls the container's apply and Revert calls its update. Any exception
 * from either is shown through DlgMshException with the stored context.
 */
package msh.lib.ui.panel.state;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import msh.lib.base.iface.IContext;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.panel.iface.IContentPanelContainer;

/**
 * Panel for "Dirty" state
 */
public class PanelDirty extends JPanel implements IPanelState {
    private static final long serialVersionUID = 751891464890306587L;
    /**
     * May be null; both button handlers check it on each click.
     */
    private IContentPanelContainer parent;
    private final IContext context;

    public PanelDirty(IContext context, IContentPanelContainer parent) {
        this.context = context;
        this.parent = parent;
        setPreferredSize(new Dimension(500, 40));
        setBackground(new Color(255, 160, 122));
        // JPanel's default layout is FlowLayout, so this cast holds and only the alignment
        // changes.
        FlowLayout flowLayout = (FlowLayout) getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        JButton wndButtonApply = new JButton("Apply");
        wndButtonApply.addActionListener(new ButtonApplyAction());
        JLabel lblNewLabel = new JLabel("Changes were made");
        add(lblNewLabel);
        add(wndButtonApply);
        
        JButton wndButtonRevert = new JButton("Revert");
        wndButtonRevert.addActionListener(new ButtonRevertAction());
        add(wndButtonRevert);
    }

    @Override
    public String getID() {
        return "e34155b0-4020-48a1-ba29-b2c4809d71d8";
    }
    
    /**
     * Catching here makes a failed apply reach the user as a dialog instead of leaving the
     * listener on the Swing event thread.
     */
    private final class ButtonApplyAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                // With no container the click does nothing.
                if (parent == null) {
                    return;
                }
                parent.apply();
            } catch (Exception e) {
                DlgMshException.showDialog(context, e);
            }
        }
    }
    
    private final class ButtonRevertAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            try {
                if (parent == null) {
                    return;
                }
                parent.update();
            } catch (Exception e) {
                DlgMshException.showDialog(context, e);
            }
        }
    }

}
