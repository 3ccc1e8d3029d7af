package msh.lib.ui.html;

import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

/**
 * Caret of the HTML editor: it keeps the pane's blink rate, and scrolls only vertically to keep
 * the caret in view, as the pane wraps its lines.
 */
public class WrappingCaret extends DefaultCaret {

	private static final long serialVersionUID = -2436262413926154372L;

	public WrappingCaret(JTextPane pane) {
		setBlinkRate(pane.getCaret().getBlinkRate());
		pane.setCaret(this);
	}

	@Override
	protected void adjustVisibility(Rectangle nloc) {
		if (nloc != null) {
			nloc.x = 0;
		}
		super.adjustVisibility(nloc);
	}
}
