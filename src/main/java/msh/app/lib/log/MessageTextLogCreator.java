/*
 * Renders one message's diagnostic log as plain text and writes it to a file under logsPath.
 * proceed must run first. It fills the buffer with message, envelope, header, attachment and
 * processing sections and builds the MessageLogCreatorResult. getResult and getText expose that
 * result and text, and flush writes the buffer under a name the caller chooses. Each proceed
 * replaces the previous buffer and result.
 */
package msh.app.lib.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.log.iface.EnumProcessingTraceType;
import msh.app.lib.log.iface.IMessageLogCreator;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.log.iface.IMessageTraceEntry;
import msh.app.lib.log.iface.MessageLogCreatorResult;
import msh.lib.base.helpers.DateHelper;

public class MessageTextLogCreator implements IMessageLogCreator {
  private final String logsPath;
  /**
   * Stays null until the first proceed; add appends to it.
   */
  protected StringBuffer sb = null;
  private MessageLogCreatorResult result = null;

  public MessageTextLogCreator(String logsPath) {
    this.logsPath = logsPath;
  }

  @Override
  public void proceed(MilterHandlerStatus milterHandlerStatus,
                      MessageLogDto messageLogDto,
                      IMessageProcessingTrace processingLog) {
    sb = new StringBuffer();

    String mshId = messageLogDto.messageId();
    String queueId = messageLogDto.queueId();
    long size = messageLogDto.size();

    add("-- MESSAGE");
    add("mshId: %s", mshId);
    add("queueId: %s", queueId);
    add("size: %d", size);
    add("");

    add("-- ENVELOPE");
    add("from: " + messageLogDto.envelopeSender());
    messageLogDto.envelopeRecipients().forEach(this::add);
    add("");

    add("-- HEADERS");
    // Headers are sorted as whole "name: value" strings, so the output order does not depend on
    // the order in the message.
    messageLogDto.headers().stream().sorted().forEach(this::add);
    add("");

    add("-- ATTACHMENTS");
    int attachmentsSize = messageLogDto.attachments().size();
    add("count: %d", attachmentsSize);
    // totalSize appears only when there is at least one attachment.
    if (attachmentsSize > 0) {
      long totalSize = messageLogDto.attachments().stream().mapToLong(MessageLogDto.MessageLogAttachmentDto::size).sum();
      add("totalSize: %d", totalSize);
    }
    add("");

    for (MessageLogDto.MessageLogAttachmentDto attachment : messageLogDto.attachments()) {
      add("filename: %s", attachment.fileName());
      add("contentType: %s", attachment.contentType());
      add("type: %s", attachment.type());
      add("size: %d", attachment.size());
      add("");
    }

    add("-- PROCESSING");

    Date startTime = null;
    Date endTime = null;
    EnumProcessingTraceType entryType = EnumProcessingTraceType.info;

    List<IMessageTraceEntry> entries = processingLog.getEntries();
    for (IMessageTraceEntry entry : entries) {
      long number = entry.getNumber();

      // Entry 0 gives the start time and the last number gives the end time. With a single entry
      // there is no end time, so there is no time line and the processing time is 0.
      if (number == 0) {
        startTime = entry.getDate();
      } else if (number == processingLog.getEntries().size() - 1) {
        endTime = entry.getDate();
      }

      String type = "info";

      // The final status becomes warning or trace only when it is still info; exception always
      // overwrites it.
      switch (entry.getType()) {
        // Example: trace followed by warning leaves trace, while warning followed by exception
        // ends as exception.
        case warning -> {
          type = "warning";
          if (entryType == EnumProcessingTraceType.info)
            entryType = EnumProcessingTraceType.warning;
        }
        case exception -> {
          type = "exception";
          entryType = EnumProcessingTraceType.exception;
        }
        case trace -> {
          type = "trace";
          if (entryType == EnumProcessingTraceType.info)
            entryType = EnumProcessingTraceType.trace;
        }
        default -> {

        }
      }

      String time = DateHelper.getDateFormat(entry.getDate(), "MM/dd/yyyy HH:mm:ss.SSS");
      // Produces lines such as "3. <MM/dd/yyyy HH:mm:ss.SSS> warning: text".
      add("%d. %s %s: %s", number, time, type, entry.getValue());
    }

    long time = 0;

    if (endTime != null && startTime != null) {
      // Milliseconds between the first and the last entry.
      time = endTime.getTime() - startTime.getTime();
      add("time: %d ms", time);
      add("");
    }

    add("-- FINAL STATUS");
    add("%s", milterHandlerStatus.getType().toString());

    // The result carries the highest entry type and the subject and sender that MessageLogger
    // filters on and uses in the file name.
    result = new MessageLogCreatorResult();
    result.setMessageId(mshId);
    result.setFrom(messageLogDto.from());
    result.setTo(messageLogDto.to());
    result.setEntryType(entryType);
    result.setProcessingTime(time);
    result.setMilterHandlerStatus(milterHandlerStatus);
    result.setQueueID(queueId);
    result.setSubject(messageLogDto.subject());
  }

  @Override
  public MessageLogCreatorResult getResult() {
    return result;
  }

  public String getText() {
    // Empty before the first proceed.
    return Objects.isNull(sb) ? "" : sb.toString();
  }

  @Override
  public void flush(String filename) {
    try {
      File file = Paths.get(logsPath, filename).toFile();

      // FileWriter replaces any existing file and uses the platform default charset. sb is
      // dereferenced here, so proceed has to run first.
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
        writer.write(sb.toString());
      }
    } catch (IOException ex) {
      // Only the message text is kept; MessageLogger's flush catches and logs the exception.
      throw new RuntimeException(ex.getMessage());
    }
  }

  private void add(String format, Object... arguments) {
    try {
      String result;

      // Formats only when there are arguments. A failing format silently drops that line instead
      // of aborting the whole log.
      if (arguments != null && arguments.length > 0) {
        result = String.format(format, arguments);
      } else {
        result = format;
      }

      if (Objects.isNull(result))
        return;

      sb.append(result);
      sb.append("\n");
    } catch (Exception e) {
    }
  }

}
