/*
 * Builds sample mail Messages from a set of users for testing. The random helpers shuffle a copy
 * of the user list and take the first entries as sender or recipient. buildMessage creates a
 * jakarta.mail MimeMessage with a multipart/alternative plain and HTML body, then wraps it with a
 * random id and a participant list that starts with the sender. Checked exceptions leave as
 * unchecked throws through sneakyThrow.
 */
package msh.pm.admin.tree.rulestester.service;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantCollection;
import msh.app.lib.ParticipantType;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.helpers.GuidHelper;

public class TestMessageFactory {

  /**
   * Needs at least two users, because index 1 is read after the shuffle; sender and recipient are
   * two different list entries. The stream result is copied into an ArrayList because shuffle
   * needs a mutable list.
   */
  public static Message randomInternalMessage(UsersAttributesList users) {
    var usersList = new ArrayList<>(users.stream().toList());
    Collections.shuffle(usersList);
    var from = usersList.get(0).email();
    var recipient = usersList.get(1).email();
    var subject = "This is some random subject for test message";
    var bodyHtml = "<html><body>Hello,<br><br>Thanks for email.<br>Bye.</body></html>";
    var bodyText = "Hello,\r\nThanks for email.\r\nBye.";
    return buildMessage(from, recipient, subject, bodyHtml, bodyText);
  }

  public static String getRandomUserEmailAddress(UsersAttributesList users) {
    // With no users the result is an empty string rather than an exception.
    if (users.isEmpty()) {
      return "";
    }
    var usersList = new ArrayList<>(users.stream().toList());
    Collections.shuffle(usersList);
    return usersList.get(0).email();
  }

  // region Helpers

  private static Message buildMessage(
      String from, String to,
      String subject, String bodyHtml, String bodyText
  ) {
    try {
      var properties = new Properties();
      // The session is only used to construct the MimeMessage; nothing is sent in this method.
      properties.setProperty("mail.host", "localhost");
      var session = Session.getInstance(properties);
      var mimeMessage = new MimeMessage(session);
      mimeMessage.setFrom(new InternetAddress(from));
      // Recipients go into one collection that is used both for the MIME recipient headers and for
      // the returned participant list.
      var recipients = new ParticipantCollection();
      recipients.add(new Participant(ParticipantType.TO, MailAddress.from(to)));
      // The stream's iterator is cast to Iterable so the for-each loop can walk it. CC and BCC map
      // to their own recipient types, and any other type, including TO, is added as TO.
      for (var participant : (Iterable<Participant>) recipients.stream()::iterator) {
        var recipientType = switch (participant.type()) {
          case CC -> jakarta.mail.Message.RecipientType.CC;
          case BCC -> jakarta.mail.Message.RecipientType.BCC;
          default -> jakarta.mail.Message.RecipientType.TO;
        };
        mimeMessage.addRecipient(recipientType, participant.mailAddress());
      }
      mimeMessage.setSubject(subject);
      var textPlainPart = new MimeBodyPart();
      textPlainPart.setText(bodyText, "utf-8", "plain");
      var textHtmlPart = new MimeBodyPart();
      textHtmlPart.setText(bodyHtml, "utf-8", "html");
      // multipart/alternative lists the parts from plainest to richest, so the HTML part comes
      // last as the preferred rendering.
      var multiPart = new MimeMultipart("alternative");
      multiPart.addBodyPart(textPlainPart);
      multiPart.addBodyPart(textHtmlPart);
      mimeMessage.setContent(multiPart);
      // saveChanges fills in the generated headers, such as Message-ID and Content-Type, before
      // the message is wrapped.
      mimeMessage.saveChanges();
      var participants = new ParticipantCollection();
      // The sender is added before the recipients, so FROM is the first participant.
      participants.add(new Participant(ParticipantType.FROM, MailAddress.from(from)));
      participants.addAll(recipients);
      return new Message(
          GuidHelper.random12(),
          mimeMessage,
          participants
      );
    } catch (Throwable e) {
      // Rethrows the original throwable as it is, checked or not; the throw keyword only satisfies
      // the compiler.
      throw sneakyThrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The cast to T is erased at run time and never fails. T is inferred as an unchecked type at
    // the call site, so no throws clause is needed there.
    throw (T) t;
  }

  // endregion
}
