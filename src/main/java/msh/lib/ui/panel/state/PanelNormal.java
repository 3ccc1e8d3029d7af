/*
 * Empty, transparent panel for the normal state. Its preferred height is 0, so it takes no
 * vertical space, and its background colour shows only if it is made opaque.
 */
package msh.lib.ui.panel.state;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class PanelNormal extends JPanel implements IPanelState {
    private static final long serialVersionUID = 751891464890306587L;

    public PanelNormal() {
        setOpaque(false);
        setPreferredSize(new Dimension(500, 0));
        setBackground(new Color(176, 196, 222));
        setLayout(new BorderLayout(0, 0));

    }

    @Override
    public String getID() {
        return "afd1ef22-bc26-41e6-3e34-c1d1969ec1ea";
    }

}
