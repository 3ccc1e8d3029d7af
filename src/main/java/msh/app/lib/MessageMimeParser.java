/*
 * Pulls the first text/html body and the first text/plain body out of a message. It rebuilds a
 * parseable entity from the message's Content-Type header and raw body, then walks it with
 * mime4j's token stream. Results are kept in fields and read back through the getters after
 * proceed runs. A second call on the same instance keeps bodies it has already found.
 */
package msh.app.lib;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import msh.lib.base.helpers.StreamHelper;
import msh.lib.base.helpers.StringHelper;

import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.EntityState;
import org.apache.james.mime4j.stream.MimeTokenStream;

public class MessageMimeParser {

  /**
   * Both fields stay null until a matching part is found, and remain null if the message has no
   * part of that type.
   */
  private String html = null;
  private String text = null;

  /**
   * Extracts the first HTML and the first plain text body of the message.
   */
  public void proceed(Message message) throws Exception {
    // the Content-Type header is prepended so the body parts can be parsed
    String contentType = "Content-Type: " + message.getOneHeader(Header.CONTENT_TYPE)
        .map(MimeHeader::getValue)
        .orElse("") + "\n\n";

    // getBytes uses the platform default charset for the header line.
    final byte[] contentBytes = contentType.getBytes();
    final byte[] msgBodyBytes;
    try (InputStream in = message.getMimeMessage().getInputStream()) {
      msgBodyBytes = StreamHelper.toByteArray(in);
    }

    // The header bytes go first and the body follows, so the parser reads the body under the
    // message's own content type, for example its multipart boundary.
    final byte[] bodyBytes = new byte[contentBytes.length + msgBodyBytes.length];
    System.arraycopy(contentBytes, 0, bodyBytes, 0, contentBytes.length);
    System.arraycopy(msgBodyBytes, 0, bodyBytes, contentBytes.length, msgBodyBytes.length);

    final var stream = new MimeTokenStream();
    stream.parse(new ByteArrayInputStream(bodyBytes));
    // Visits each parser state until end of stream, and only body states are acted on.
    for (EntityState state = stream.getState(); state != EntityState.T_END_OF_STREAM; state = stream
        .next()) {
      switch (state) {
        case T_BODY: {
          BodyDescriptor bodyDescriptor = stream.getBodyDescriptor();
          String mimeType = bodyDescriptor.getMimeType();
          if (StringHelper.equalsIgnoreCase(mimeType, "text/html")
              || StringHelper.equalsIgnoreCase(mimeType, "text/plain")) {
            String charset = bodyDescriptor.getCharset();

            // The decoded stream undoes transfer encodings such as base64 or quoted-printable
            // before the bytes become text.
            InputStream decodedInputStream = stream.getDecodedInputStream();
            byte[] bodyArray = StreamHelper.toByteArray(decodedInputStream);

            String body = null;
            // Without a declared charset the platform default is used. An unknown charset name
            // makes the String constructor throw UnsupportedEncodingException, which leaves
            // proceed.
            if ((charset != null) && !charset.isEmpty()) {
              body = new String(bodyArray, charset);
            } else {
              body = new String(bodyArray);
            }

            // Only the first body of each type is kept. Later parts of the same type are skipped
            // because the field is no longer null.
            if ((html == null) && StringHelper.equalsIgnoreCase(mimeType, "text/html")) {
              setHtmlBody(body);
            } else if ((text == null) && StringHelper.equalsIgnoreCase(mimeType, "text/plain")) {
              setTextBody(body);
            }
          }
        }
          break;

        default:
          break;
      }

    }
  }

  public String getTextBody() {
    return text;
  }

  protected void setTextBody(String text) {
    this.text = text;
  }

  public String getHtmlBody() {
    return html;
  }

  protected void setHtmlBody(String html) {
    this.html = html;
  }

}
