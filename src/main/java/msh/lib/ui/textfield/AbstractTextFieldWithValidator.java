package msh.lib.ui.textfield;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * Text field that checks its content on every change, shows a tool tip while the content is not
 * valid, and tells its listeners.
 */
public abstract class AbstractTextFieldWithValidator extends JTextField {

	private static final long serialVersionUID = -4412186446013284539L;

	/**
	 * Told after every change of the text.
	 */
	public interface ITextFieldChangeEvent {
		void update();
	}

	private final List<ITextFieldChangeEvent> listeners = new ArrayList<>();
	private String tooltipWhenNotValid;

	protected AbstractTextFieldWithValidator() {
		TextFieldHelper.addListener(this, this::textChanged);
	}

	/**
	 * Whether the text is valid content.
	 */
	protected abstract boolean validateText(String text);

	public void addTextChangeListener(ITextFieldChangeEvent listener) {
		listeners.add(listener);
	}

	public void setTooltipWhenNotValid(String tooltip) {
		this.tooltipWhenNotValid = tooltip;
		textChanged();
	}

	/**
	 * True when the component is valid for layout and its text is valid content.
	 */
	@Override
	public boolean isValid() {
		return super.isValid() && validateText(getText());
	}

	private void textChanged() {
		setToolTipText(validateText(getText()) ? null : tooltipWhenNotValid);
		listeners.forEach(ITextFieldChangeEvent::update);
	}
}
