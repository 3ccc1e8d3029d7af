/*
 * Opens an address in the system browser and reports every failure as a WebBrowserHelperException.
 */
package msh.lib.ui;

import java.awt.Desktop;
import java.net.URI;

import lombok.experimental.UtilityClass;

/**
 * Opens addresses in the system's web browser.
 */
@UtilityClass
public class WebBrowserHelper {

	public static void browseUrl(String url) throws WebBrowserHelperException {
		// Support is checked first, so a headless system or one without a browser gets a clear
		// message.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new WebBrowserHelperException("No web browser is available to open " + url);
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			// A malformed address and a failed launch both end up here, with the original cause
			// kept.
			throw new WebBrowserHelperException("Cannot open " + url, e);
		}
	}
}
