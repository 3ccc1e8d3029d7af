package msh.app.lib;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * One MIME header, a name and its value.
 */
@Getter
@EqualsAndHashCode
@ToString
public class MimeHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stamps on the messages the engine itself sends; MessageProcessor skips any message that
	 * carries an X-MSH-Type header.
	 */
	public static final MimeHeader FORWARD_MESSAGE = of(Header.X_MSH_TYPE, "forward");
	public static final MimeHeader NEW_MESSAGE = of(Header.X_MSH_TYPE, "new-message");
	public static final MimeHeader AUTO_REPLY_MESSAGE = of(Header.X_MSH_TYPE, "auto-reply");

	private final String name;
	private final String value;

	public MimeHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static MimeHeader of(String name, String value) {
		return new MimeHeader(name, value);
	}

	public static MimeHeader of(Header header, String value) {
		return new MimeHeader(header.getValue(), value);
	}
}
