/*
 * Validates an integer field against an inclusive range fixed at construction, and reads and
 * writes the value as a number.
 */
package msh.lib.ui.textfield;

/**
 * Valid when the text is a whole number between the bounds, both included.
 */
public class TextFieldWithIntValidator extends AbstractTextFieldWithValidator {

	private static final long serialVersionUID = -2125440180683532512L;

	private final int min;
	private final int max;

	public TextFieldWithIntValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	protected boolean validateText(String text) {
		try {
			// Surrounding spaces are trimmed before parsing, so " 7 " with bounds 1 and 10 is
			// valid, while "7.5", "" or a number beyond int range fail parsing and give false.
			int value = Integer.parseInt(text.trim());
			return value >= min && value <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Parses the trimmed text, so callers should check isValid first; on text that is not a
	 * number, parseInt throws NumberFormatException.
	 */
	public int getValue() {
		return Integer.parseInt(getText().trim());
	}

	public void setValue(int value) {
		setText(Integer.toString(value));
	}
}
