/*
 * Mutable holder of one attachment id, with empty, direct and copy constructors.
 */
package msh.app.lib;

import msh.app.lib.iface.IStoredAttachmentRef;

public class StoredAttachmentRef implements IStoredAttachmentRef {

	private static final long serialVersionUID = 1L;
	
	private String attachmentId;
	
	public StoredAttachmentRef() {}
	
	public StoredAttachmentRef(String attachmentId) {
		this.attachmentId = attachmentId;
	}
	
	/**
	 * Copies only the id; oth must be non-null.
	 */
	public StoredAttachmentRef(IStoredAttachmentRef oth) {
		this.attachmentId = oth.getAttachmentId();
	}

	@Override
	public String getAttachmentId() {
		return attachmentId;
	}
	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	/**
	 * Builds a new instance through the copy constructor instead of Object.clone, so the declared
	 * exception is never thrown here.
	 */
	@Override
	public IStoredAttachmentRef clone() throws CloneNotSupportedException {
		return new StoredAttachmentRef(this);
	}

}
