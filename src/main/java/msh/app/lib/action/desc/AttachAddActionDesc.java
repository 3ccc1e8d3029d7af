/*
 * Describes adding an attachment from either a file path or a stored attachment id. A non-empty id
 * puts the description in stored mode even if a path is also set. The display value shows the
 * path, or the stored attachment's name when one is found.
 */
package msh.app.lib.action.desc;

import java.util.Optional;

import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class AttachAddActionDesc extends ActionDescAdapter implements IDescDisplayable {

	private static final long serialVersionUID = 7514129500841808206L;

    private String filePath = null;
    private String attachmentId = null;

	public AttachAddActionDesc() {

	}

	public AttachAddActionDesc(String path) {
		this.filePath = path;
	}

	/**
	 * Copies only the path and id; inherited base fields start from defaults.
	 */
	public AttachAddActionDesc(AttachAddActionDesc oth) {
        this.filePath = oth.getFilePath();
        this.attachmentId = oth.getAttachmentId();
	}

    /**
     * Builds a stored-mode description whose file path stays null.
     */
    public static AttachAddActionDesc forStoredAttachment(String attachmentId) {
        AttachAddActionDesc desc = new AttachAddActionDesc();
        desc.setAttachmentId(attachmentId);
        return desc;
    }

	@Override
	public AttachAddActionDesc clone() throws CloneNotSupportedException {
		return new AttachAddActionDesc(this);
	}

	@Override
	public String getActionName() {
		return "Add Attachment";
	}

    public String getFilePath() {
		return filePath;
	}

    public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * True for any non-null, non-empty id, regardless of filePath.
     */
    public boolean isStoredAttachment() {
        return !StringHelper.isNullOrEmpty(attachmentId);
    }

    @Override
    public String getDisplayName() {
        return getActionName();
    }

    /**
     * In stored mode, it falls back to the raw id when the context has no
     * StoredAttachmentCollection or the id is not found. In path mode, it returns the path as is,
     * which may be null.
     */
    @Override
    public String getDisplayValue(IContext context) {
        if (!isStoredAttachment()) {
            return getFilePath();
        }

        return Optional.ofNullable(context.getAs(StoredAttachmentCollection.class))
                .flatMap(attachments -> attachments.findById(attachmentId))
                .map(StoredAttachment::name)
                .orElse(attachmentId);
    }
}
