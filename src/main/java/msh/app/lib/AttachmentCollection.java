package msh.app.lib;

import java.util.ArrayList;

/**
 * A plain list of attachments.
 */
public class AttachmentCollection extends ArrayList<Attachment> {

	private static final long serialVersionUID = 1L;
}
