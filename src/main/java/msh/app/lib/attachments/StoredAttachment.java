package msh.app.lib.attachments;

import java.io.Serializable;
import java.util.Objects;

import lombok.Builder;

import msh.lib.base.helpers.GuidHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Single email attachment.
 * 
 * @param id          Unique identifier of the attachment.
 * @param name        Name of the attachment, mostly the same as file name but
 *                    can be overridden.
 * @param fileName    Name of the attachment file as it was originally
 *                    submitted.
 * @param contentType Content type of the attachment data.
 * @param content     Attachment content.
 */
@Builder
public record StoredAttachment(String id, String name, String fileName, String contentType, byte[] content)
		implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	/**
	 * The compact constructor runs on every build, so ids are never empty and contentType and
	 * content are never null afterwards; name falls back to fileName and may still be empty.
	 */
	public StoredAttachment {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException("id is empty");
		}
		if (StringUtils.isEmpty(name)) {
			name = fileName;
		}
		if (StringUtils.isEmpty(contentType)) {
			contentType = DEFAULT_CONTENT_TYPE;
		}
		if (Objects.isNull(content)) {
			content = new byte[0];
		}
	}

	/**
	 * A fresh random id is generated on each call, so two calls with equal data give two distinct
	 * attachments.
	 */
	public static StoredAttachment create(String name, String fileName, String contentType, byte[] content) {
		return StoredAttachment.builder()
				.id(GuidHelper.random12())
				.name(name)
				.fileName(fileName)
				.contentType(contentType)
				.content(content)
				.build();
	}

	/**
	 * Uses builder to create new attachment with changed name.
	 * 
	 * @param name New name
	 * @return New attachment
	 */
	public StoredAttachment withName(String name) {
		// Keeps the id, so putting the result into a collection replaces the original entry.
		return StoredAttachment.builder()
				.name(name)
				.id(id)
				.fileName(fileName)
				.contentType(contentType)
				.content(content)
				.build();
	}

	/**
	 * Never throws on missing content, since null content becomes an empty array.
	 */
	public int size() {
		return content.length;
	}
}
