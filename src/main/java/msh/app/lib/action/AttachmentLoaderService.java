/*
 * Declares a loader that turns an attachment path string into an optional DataSource; setting the
 * trace does nothing by default.
 */
package msh.app.lib.action;

import jakarta.activation.DataSource;

import java.util.Optional;

import msh.app.lib.log.iface.IMessageProcessingTrace;

public interface AttachmentLoaderService {

  default void setMessageProcessingTrace(IMessageProcessingTrace messageProcessingTrace) {
  }

  Optional<DataSource> load(String attachPath);  
  
}
