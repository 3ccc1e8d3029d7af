/*
 * Runs one action on every change to a text component's document, for callers such as the
 * validating text fields and the test message dialog that must react to each edit.
 */
package msh.lib.ui.textfield;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import lombok.experimental.UtilityClass;

/**
 * Runs an action whenever a text changes.
 */
@UtilityClass
public class TextFieldHelper {

	public static void addListener(JTextComponent component, Runnable onChange) {
		addListener(component.getDocument(), onChange);
	}

	/**
	 * All three document event kinds run the same action, so a setText that replaces existing text
	 * usually runs it twice, once for the removal and once for the insertion.
	 */
	public static void addListener(Document document, Runnable onChange) {
		document.addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				onChange.run();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				onChange.run();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				onChange.run();
			}
		});
	}
}
