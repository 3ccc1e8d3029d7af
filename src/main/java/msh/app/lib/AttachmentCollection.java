package msh.app.lib;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A plain list of attachments.
 */
public class AttachmentCollection extends ArrayList<Attachment> {

	private static final long serialVersionUID = 1L;

	public AttachmentCollection() {
	}

	public AttachmentCollection(Collection<Attachment> attachments) {
		super(attachments);
	}
}
