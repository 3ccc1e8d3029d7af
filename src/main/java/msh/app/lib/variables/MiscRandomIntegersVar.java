/*
 * Resolves a min-max argument to a random integer within that range, both ends included.
 */
package msh.app.lib.variables;

import java.util.Random;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;

/**
 * misc.random.digits
 */
public class MiscRandomIntegersVar extends AbstractVariable {
	public static final String PLACEHOLDER = "\\d+-\\d+";

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {
		var split = var.split("-");
		var min = Integer.parseInt(split[0]);
		var max = Integer.parseInt(split[1]);
		// If the bounds are equal or min exceeds max, the result is an empty string.
		if (min == max || min > max) return "";
		var rand = new Random();
		// nextInt(max - min + 1) gives a value from 0 to max - min, which is then shifted by min.
		// For example, 3-7 gives 3 through 7.
		int random = rand.nextInt((max - min) + 1) + min;
		return String.format("%d", random);
	}
}
