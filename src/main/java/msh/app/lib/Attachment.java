package msh.app.lib;

import java.io.Serializable;

/**
 * One attachment of a message: its file name, size in bytes, content type, transfer encoding,
 * type (the disposition: attachment or inline) and, where known, its content.
 */
public record Attachment(String fileName, int size, String contentType, String contentTransferEncoding,
		String type, byte[] content) implements Serializable {

	public Attachment(String fileName, int size, String contentType, String contentTransferEncoding,
			String type) {
		this(fileName, size, contentType, contentTransferEncoding, type, null);
	}

	public Attachment(String fileName, int size, String contentType) {
		this(fileName, size, contentType, "", "attachment", null);
	}

	/**
	 * An attachment to add to a new message; its size is the content's length.
	 */
	public static Attachment of(String fileName, byte[] content, String contentType) {
		return new Attachment(fileName, content == null ? 0 : content.length, contentType, "", "attachment", content);
	}
}
