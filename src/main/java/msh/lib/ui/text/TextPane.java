package msh.lib.ui.text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;

import lombok.Setter;

import msh.lib.ui.textfield.TextFieldHelper;

/**
 * Plain-text twin of HtmlPane: a wrapping text area that tells a listener about every change
 * and feeds an undo manager.
 */
public class TextPane extends JTextArea {

	private static final long serialVersionUID = 3981254637410212267L;

	@Setter
	private ActionListener contentChangedListener;

	public TextPane() {
		setLineWrap(true);
		setWrapStyleWord(true);
		TextFieldHelper.addListener(this, this::contentChanged);
	}

	private void contentChanged() {
		Optional.ofNullable(contentChangedListener)
			.ifPresent(l -> l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText())));
	}

	public void setUndoManager(UndoManager undoManager) {
		getDocument().addUndoableEditListener(undoManager);
	}
}
