/*
 * Unchecked exception carrying a message and its cause, for when HTML source cannot be produced.
 */
package msh.lib.ui.html;

public class CannotGetHtmlSourceException extends RuntimeException{

	private static final long serialVersionUID = 1758859314212199051L;

	public CannotGetHtmlSourceException(String message, Throwable th){
		super(message, th);
	}
}
