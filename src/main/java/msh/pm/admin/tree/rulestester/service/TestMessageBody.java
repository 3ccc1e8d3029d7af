package msh.pm.admin.tree.rulestester.service;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import msh.app.lib.rulestester.TestMessage;
import msh.lib.base.helpers.DateHelper;

/**
 * Body of a test message: either HTML or plain text, together with the text content.
 *
 * @param html    true when {@code content} is an HTML document, false for plain text
 * @param content the body text
 */
public record TestMessageBody(boolean html, String content) {

  public static TestMessageBody html(String html) {
    return new TestMessageBody(true, html);
  }

  public static TestMessageBody text(String text) {
    return new TestMessageBody(false, text);
  }

  /** Body of a reply to {@code original}: thanks line plus a quoted copy of the original body. */
  public static TestMessageBody replyTo(TestMessage original) {
    var separator = separator(original);
    var originalHtml = Optional.ofNullable(original.html()).orElse("");
    if (!originalHtml.isBlank()) {
      return html("<p>Thank you for your message.<br><br>Bye.</p>"
          + "<p>" + separator + "</p>"
          + "<blockquote style=\"border-left:1px solid #ccc;padding-left:10px\">"
          + originalHtml + "</blockquote>");
    }
    // Every line gets a "> " prefix, so "a\nb" becomes "> a\n> b". Null text gives an empty quote.
    var quoted = Optional.ofNullable(original.text()).orElse("")
        .lines()
        .map(line -> "> " + line)
        .collect(Collectors.joining("\n"));
    return text("Thank you for your message.\n\nBye.\n\n" + separator + "\n" + quoted);
  }

  private static String separator(TestMessage original) {
    var sender = Optional.ofNullable(original.from()).orElse("");
    // Without a sent date the "On <date>" part is left out. A null sender leaves just " wrote:".
    if (Objects.isNull(original.sentDate())) {
      return "%s wrote:".formatted(sender);
    }
    var date = DateHelper.getSystemDateTimeFormat(original.sentDate());
    return "On %s %s wrote:".formatted(date, sender);
  }
}
