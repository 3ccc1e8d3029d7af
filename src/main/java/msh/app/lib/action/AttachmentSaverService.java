/*
 * Declares an attachment saver: prepareDirectory runs first and a false result stops the strip,
 * then save writes a MIME part or raw stream.
 */
package msh.app.lib.action;

import jakarta.mail.Part;

import java.io.File;
import java.io.InputStream;

import msh.app.lib.log.iface.IMessageProcessingTrace;

public interface AttachmentSaverService {

  default void setMessageProcessingTrace(IMessageProcessingTrace messageProcessingTrace) {
  }
  
  boolean prepareDirectory(File destinationDirectory);

  void save(File outputFile, Part bp) throws Exception;

  void save(File outputFile, InputStream inputStream) throws Exception;

}
