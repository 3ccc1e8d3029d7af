package msh.lib.ui.textfield;

/**
 * Valid when the text is not blank.
 */
public class TextFieldWithSimpleValidator extends AbstractTextFieldWithValidator {

	private static final long serialVersionUID = 6044364283917413420L;

	@Override
	protected boolean validateText(String text) {
		return text != null && !text.isBlank();
	}
}
