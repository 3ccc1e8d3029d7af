package msh.app.lib.external;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;

import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;

/**
 * What an external script gets of the message: environment variables describing it, and the raw
 * message in a temporary file.
 */
@UtilityClass
public class MessageScriptEnvironment {

  /**
   * @return Map&lt;String, String&gt; A mutable map of MSH_ID, MSH_QUEUE_ID, MSH_SENDER, MSH_RECIPIENTS
   *         (comma-separated), MSH_SUBJECT and MSH_MESSAGE_SIZE.
   */
  public static Map<String, String> variables(Message message, ScriptResults results) {

    Map<String, String> variables = new HashMap<>();
    variables.put("MSH_ID", String.valueOf(message.getMshId()));
    variables.put("MSH_QUEUE_ID", String.valueOf(message.getQueueId()));
    variables.put("MSH_SENDER", sender(message));
    variables.put("MSH_RECIPIENTS", message
        .getRecipients(List.of(ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC)).stream()
        .map(Participant::mailAddress)
        .map(address -> address.getAddress())
        .collect(Collectors.joining(",")));
    variables.put("MSH_SUBJECT", String.valueOf(message.getSubject()));
    variables.put("MSH_MESSAGE_SIZE", String.valueOf(results.messageSize(message)));
    return variables;

  }

  private static String sender(Message message) {

    try {
      return message.getSender().getAddress();
    } catch (Exception ex) {
      return "";
    }

  }

  /**
   * @return Path A new temporary file holding the raw MIME message.
   */
  public static Path writeMessage(Message message) throws IOException {

    Path file = Files.createTempFile("msh-message-", ".eml");
    try (OutputStream out = Files.newOutputStream(file)) {
      message.getMimeMessage().writeTo(out);
    } catch (Exception ex) {
      delete(file);
      throw new IOException("Cannot write the message file: " + ex.getMessage(), ex);
    }
    return file;

  }

  @SneakyThrows
  public static void delete(Path file) {

    Files.deleteIfExists(file);

  }

}
