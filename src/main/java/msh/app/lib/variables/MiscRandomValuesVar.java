/*
 * Picks one item of the comma-separated argument, each item equally likely.
 */
package msh.app.lib.variables;

import java.util.Random;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

/**
 * misc.random.list
 */
public class MiscRandomValuesVar extends AbstractVariable {
	public static final String PLACEHOLDER = ",";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		// String.split drops trailing empty items, so a,b, offers only a and b. Spaces around
		// items are kept.
		var split = var.split(",");
		var rand = new Random();
		int random = rand.nextInt(split.length);
		return split[random];
	}
}
