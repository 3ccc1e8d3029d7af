/*
 * Checked exception carrying a message and an optional cause.
 */
package msh.lib.ui;

public class WebBrowserHelperException extends Exception {

	public WebBrowserHelperException(final String msg) {
		super(msg);
	}

	public WebBrowserHelperException(final String msg, final Throwable t) {
		super(msg, t);
	}
}
