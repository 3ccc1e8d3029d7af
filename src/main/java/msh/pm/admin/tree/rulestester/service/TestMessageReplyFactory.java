/*
 * Builds a reply MimeMessage to a given original. The reply swaps the addresses: it goes to the
 * original sender and comes from the first TO address. It prefixes the subject with "Re: " once,
 * sets threading headers, and quotes the original body as a bordered HTML blockquote and as
 * plain-text lines prefixed with "> ". The quoted HTML comes from extractHtmlContent, and the
 * plain quote is derived from that same HTML through Jsoup, so both alternative parts carry the
 * same content.
 */
package msh.pm.admin.tree.rulestester.service;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;

import lombok.SneakyThrows;

import msh.lib.base.helpers.DateHelper;

import org.jsoup.Jsoup;

/**
 * Test messages view reply factory.
 */
public class TestMessageReplyFactory {

  @SneakyThrows
  public static MimeMessage createReply(MimeMessage original) {
    // compute params
    var replyEmailFrom = original.getFrom()[0].toString();
    var replyEmailTo = original.getRecipients(Message.RecipientType.TO);
    var originalSubject = original.getSubject();
    // The check is case-sensitive: "Re: Hi" stays as it is, while "RE: Hi" becomes "Re: RE: Hi".
    var replySubject = originalSubject.startsWith("Re: ") ? originalSubject : "Re: " + originalSubject;
    var originalBodyHtml = extractHtmlContent(original);
    var separator = buildSeparator(original);
    var replyBodyHtml = "<html><body>Thank you for your message.<br><br>"
        + separator.html()
        + "<blockquote style=\"border-left:1px solid #ccc;padding-left:10px\">"
        + originalBodyHtml
        + "</blockquote></body></html>";
    // wholeText keeps the line breaks, and each "\n" is followed by "> ", so the text "a\nb" is
    // quoted as "> a\n> b".
    var replyBodyText = "Thank you for your message.\r\n\r\n" +
        separator.text() + "\r\n"
        + "> " + Jsoup.parse(originalBodyHtml).wholeText().replace("\n", "\n> ");
    // create reply email
    var properties = new Properties();
    properties.setProperty("mail.host", "localhost");
    var session = Session.getInstance(properties);
    var reply = new MimeMessage(session);
    // Without TO recipients on the original, no From is set on the reply.
    if (replyEmailTo != null && replyEmailTo.length > 0) {
      reply.setFrom(replyEmailTo[0]);
    }
    reply.addRecipient(Message.RecipientType.TO, new InternetAddress(replyEmailFrom));
    reply.setSubject(replySubject);

    // Headers for correct threading
    if (original.getMessageID() != null) {
      // Both headers carry only the original's Message-ID, and both are skipped when it has none.
      reply.setHeader("In-Reply-To", original.getMessageID());
      reply.setHeader("References", original.getMessageID());
    }

    // multipart content
    var textPlainPart = new MimeBodyPart();
    textPlainPart.setText(replyBodyText, "utf-8", "plain");
    var textHtmlPart = new MimeBodyPart();
    textHtmlPart.setText(replyBodyHtml, "utf-8", "html");
    // Plain text first and HTML last, so HTML is the preferred alternative.
    var multiPart = new MimeMultipart("alternative");
    multiPart.addBodyPart(textPlainPart);
    multiPart.addBodyPart(textHtmlPart);
    reply.setContent(multiPart);

    // Generates the reply's own Message-ID and content headers.
    reply.saveChanges();
    return reply;
  }

  // region Helpers

  @SneakyThrows
  private static Separator buildSeparator(MimeMessage original) {
    var senderAddress = original.getFrom()[0].toString();
    // A missing sent date falls back to the current time, so the separator always shows a date.
    var sentDate = Optional.ofNullable(original.getSentDate()).orElseGet(Date::new);
    // The instant is shifted into the system default zone before formatting, so the shown time is
    // local to this machine.
    var sentLocalDateTime = sentDate.toInstant()
        .atZone(ZoneId.systemDefault())
        .toLocalDateTime();
    var localDateTimeFormatted = DateHelper.getSystemDateTimeFormat(sentLocalDateTime);
    var separatorText = "On %s %s wrote:".formatted(localDateTimeFormatted, senderAddress);
    var separatorHtml = "<div>" + separatorText + "</div>";
    return new Separator(separatorText, separatorHtml);
  }

  @SneakyThrows
  private static String extractHtmlContent(MimeMessage message) {
    // Only top-level parts are searched. The first text/html part wins; failing that, the first
    // text/plain part is wrapped in pre tags to keep its line breaks. Non-multipart String content
    // is returned whatever its type, and anything else yields an empty string.
    Object content = message.getContent();
    if (content instanceof MimeMultipart multiPart) {
      for (int i = 0; i < multiPart.getCount(); i++) {
        var part = multiPart.getBodyPart(i);
        if (part.getContentType().toLowerCase().contains("text/html")) {
          // The content of a text/html part is expected to be a String.
          return (String) part.getContent();
        }
      }
      for (int i = 0; i < multiPart.getCount(); i++) {
        var part = multiPart.getBodyPart(i);
        if (part.getContentType().toLowerCase().contains("text/plain")) {
          return "<pre>" + part.getContent() + "</pre>";
        }
      }
    } else if (content instanceof String text) {
      return text;
    }
    return "";
  }

  // endregion

  private record Separator(String text, String html) {
  }
}
