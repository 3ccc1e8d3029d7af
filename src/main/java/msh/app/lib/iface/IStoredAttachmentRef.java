package msh.app.lib.iface;

/**
 *
 * Stored file reference.
 */
public interface IStoredAttachmentRef extends IFile {

  /**
   * Each stored attachment has unique string identifier.
   */
  String getAttachmentId();

}
