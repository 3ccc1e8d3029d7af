/*
 * Resolves recipients to the bare mail addresses of all TO, CC and BCC recipients, joined into one
 * string. Any other argument, such as the count child's name, goes to the base class.
 */
package msh.app.lib.variables;

import jakarta.mail.internet.InternetAddress;

import java.util.List;
import java.util.stream.Collectors;

import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.helpers.StringHelper;

public class MessageEnvelopeRecipientsVar extends AbstractVariable {
	public static final String PLACEHOLDER = "recipients";

	public MessageEnvelopeRecipientsVar() {
		super.add(new MessageEnvelopeRecipientsCountVar());
	}

	@Override
	public String getName() {
		return PLACEHOLDER;
	}

	@Override
	public String proceed(Message message, ContentFormatType format, String var) {

		// There is no space after the comma, so two recipients give two addresses separated by a
		// single comma.
		final var SEPARATOR = ",";

		// Only an argument equal to this placeholder's name under StringHelper.equalsIgnoreCase
		// produces the list.
		if (StringHelper.equalsIgnoreCase(getName(), var)) {
			// InternetAddress.getAddress keeps only the address part of each recipient and drops
			// any personal name.
			return message.getRecipients(List.of(ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC)).stream()
					.map(Participant::mailAddress)
					.map(InternetAddress::getAddress)
					.collect(Collectors.joining(SEPARATOR));
		}

		return super.proceed(message, format, var);
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		var sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&' -> sb.append("&amp;");
				case '<' -> sb.append("&lt;");
				case '>' -> sb.append("&gt;");
				case '"' -> sb.append("&quot;");
				case '\'' -> sb.append("&#39;");
				default -> sb.append(c);
			}
		}
		return sb.toString();
	}
}
