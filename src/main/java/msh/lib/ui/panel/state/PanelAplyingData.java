/*
 * Swing banner shown while data is applied. A label and an indeterminate progress bar sit in a
 * transparent inner panel, right-aligned within a 500 by 50 preferred area. getID returns a
 * constant string, and setLabelInfo replaces the label text.
 */
package msh.lib.ui.panel.state;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class PanelAplyingData extends JPanel implements IPanelState {
    private static final long serialVersionUID = 751891464890306587L;

    private JLabel wndLabelInfo;

    public PanelAplyingData() {
        setPreferredSize(new Dimension(500, 50));
        setBackground(new Color(176, 196, 222));
        
        setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 8));
        
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        
        // A new JPanel's default layout is a FlowLayout, so the cast holds and only the alignment
        // changes.
        FlowLayout flowLayout = (FlowLayout) panel.getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        add(panel);
        
        wndLabelInfo = new JLabel("Applying data...");
        panel.add(wndLabelInfo);
        
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        panel.add(progressBar);
        
        
    }

    @Override
    public String getID() {
        return "15f659eb-ff34-4552-baae-5a27e7f81428";
    }
    
    public void setLabelInfo(String info) {
        wndLabelInfo.setText(info);
    }

}
