/*
 * Declares user-facing dialogs for exceptions, information and error messages, and for yes/no or
 * option-typed confirmations.
 */
package msh.lib.base.iface;

public interface IUIMessageHandler {

	void showException(final Exception ex);
	void showInformationMessage(final String srcMessage);
	void showErrorMessage(final String srcMessage);
	boolean showConfirmBox(final String srcMessage);
	int showConfirmBox(final String srcMessage, final int optionType);
}
