/*
 * Writes a message's MIME content to a file in the application's diagnostic logs directory. The
 * file name is the message id plus a suffix that marks the dump as taken before or after an
 * update, so both dumps of one message can sit side by side.
 */
package msh.app.lib;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import lombok.RequiredArgsConstructor;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@RequiredArgsConstructor
public class MessageDump {

  public static enum Type {
    BEFORE_UPDATE,
    AFTER_UPDATE
  }

  /**
   * For example, id "abc" with AFTER_UPDATE gives "abc-after.eml"; the switch covers both
   * constants, so no default is needed.
   */
  public static String makeFilename(Type type, String id) {
    String filename = switch (type) {
      case BEFORE_UPDATE -> id + "-before.eml";
      case AFTER_UPDATE -> id + "-after.eml";
    };
  
    return filename;
  }

  private final IContext context;

  /**
   * Writes the message into the diagnostic logs directory and returns the
   * absolute path of the written file.
   */
  public String proceed(MessageDump.Type type, Message message) throws Exception {
    IEnvContext env = (IEnvContext) context.get(IEnvContext.class);
    String logs = env.getAppDiagnosticLogsDirPath();

    MimeMessage mimeMessage = message.getMimeMessage();
    File file = Paths.get(logs, MessageDump.makeFilename(type, message.getMshId())).toFile();
    // FileOutputStream replaces any existing file with the same name, so a repeated dump of the
    // same id and type overwrites the earlier one.
    try (FileOutputStream out = new FileOutputStream(file)) {
      mimeMessage.writeTo(out);
    }
    return file.getAbsolutePath();
  }
}
