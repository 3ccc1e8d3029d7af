/*
 * Swing banner shown while data is received. An indeterminate progress bar runs along the bottom
 * and a label fills the rest, on a pale yellow background with a 500 by 35 preferred size. getID
 * returns a constant string, and setLabelInfo replaces the default wait text.
 */
package msh.lib.ui.panel.state;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel for "Receiving data" state
 */
public class PanelReceivingData extends JPanel implements IPanelState {
    private static final long serialVersionUID = 751891464890306587L;

    private JLabel wndLabelInfo;

    public PanelReceivingData() {
        setPreferredSize(new Dimension(500, 35));
        setBackground(new Color(255, 255, 224));
        setLayout(new BorderLayout(0, 0));
        
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        add(progressBar, BorderLayout.SOUTH);
        
        wndLabelInfo = new JLabel("Receiving data, please wait...");
        add(wndLabelInfo, BorderLayout.CENTER);

    }

    @Override
    public String getID() {
        return "afd1ef22-bc26-41e6-8e34-c1d1969ec1ea";
    }
    
    public void setLabelInfo(String info) {
        wndLabelInfo.setText(info);
    }

}
