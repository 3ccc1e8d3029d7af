package msh.app.lib.helpers;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.ParseException;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;
import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.Message;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.StringHelper;

public class MessageHelper {
    /**
     * Never throws: any failure is logged as a warning and whatever was collected so far, possibly
     * empty, is returned.
     */
    public static AttachmentCollection scanForAttachments(IMessageProcessingTrace trace, Message message) {
        AttachmentCollection attachments = new AttachmentCollection();
        try {
            var mimeMsg = message.getMimeMessage();
            if (mimeMsg.isMimeType("multipart/*")) {
                var transformer = (Multipart) mimeMsg.getContent();
                attachments = scanForAttachmentsInternal(trace, transformer);
            }
            else {
                // Mailman and other messages - body is here, no multipart message, but disposition is here
                // Try found sender file name in "Content-Disposition"
                var disposition = mimeMsg.getDisposition(); // disposition of the whole message
                // Only the whole-message disposition of attachment or inline, compared ignoring
                // case, makes a non-multipart message count as one attachment.
                if (Objects.nonNull(disposition) && (disposition.equalsIgnoreCase(Part.ATTACHMENT) || disposition.equalsIgnoreCase(Part.INLINE))) {
                    var contentDisposition = getFirstHeader(mimeMsg, "Content-Disposition");
                    // The file name comes from the raw header text, so an absent header gives an
                    // empty name.
                    var fileName = getFileNameFromDisposition(contentDisposition);
                    var attachment = new Attachment(fileName, mimeMsg.getSize(), mimeMsg.getContentType(), mimeMsg.getEncoding(), disposition);
                    attachments.add(attachment);
                }
            }
        }
        catch (Exception ex) {
            trace.warning(ex.getMessage());
        }
        return attachments;
    }

    private static String getFirstHeader(MimeMessage mimeMsg, String headerName) throws MessagingException {
        // Функция безопаснее варианта mimeMsg.getHeader(headerName)[0].
        // Избегаем NPE при отсутствии заголовка.
        return Optional.ofNullable(mimeMsg.getHeader(headerName))
                .filter(header -> header.length > 0)
                .map(header -> header[0])
                .orElse(null);
    }

    /**
     * Recurses into nested multiparts; a MessagingException on one part is logged and scanning
     * goes on with the next index.
     */
    private static AttachmentCollection scanForAttachmentsInternal(IMessageProcessingTrace trace, Multipart mp) throws Exception {
        AttachmentCollection attachmentCollection = new AttachmentCollection();
        BodyPart bp = null;
        for (int i = 0; i < mp.getCount(); i++) try {
            bp = mp.getBodyPart(i);
            if (bp.isMimeType("multipart/*")) {
                // для того, чтобы сенукго не забыть, нужно это понимать - если встретим в теле что-то типа
                // multipart/xxx;
                // boundary="----=___=-------------DDDDDDDDDDDDD"
                // то bp.getContent() возвращает Multipart и надо из него строить новый и искать внутри него.
                var mpa = (Multipart) bp.getContent();
                var innerCollection = scanForAttachmentsInternal(trace, mpa);
                attachmentCollection.addAll(innerCollection);
            }
            else { // это похоже на вложение!
                var disposition = bp.getDisposition();
                // Any non-null disposition counts, not only attachment or inline as in the
                // single-part branch.
                if (disposition != null) { // is attachment!
                    var bpContentType = bp.getContentType();
                    if (null != bpContentType) {
                        // Keeps only the media type before the first semicolon, dropping
                        // parameters such as charset.
                        var tmp = bpContentType.split(";");
                        if (tmp.length != 0) {
                            bpContentType = tmp[0];
                        }
                    }

                    String fName = bp.getFileName();
                    if (fName != null)
                        try {
                            // On an unsupported encoding the raw undecoded name is kept.
                            fName = MimeUtility.decodeText(fName);
                        }
                        catch (UnsupportedEncodingException ex) {
                            trace.exception(ex);
                        }
                    else
                        fName = "";

                    var sz = bp.getSize();
                    // A size of -1 means unknown, so the content is read fully to count bytes; if
                    // that fails the -1 stays.
                    if(sz == -1) {
                        try (var inputStream = bp.getInputStream()) {
                            sz = inputStream.readAllBytes().length;
                        }
                        catch (Exception ex) {
                            trace.warning("Cannot calculate attachment size! %s", ex.getMessage());
                        }                        
                    }

                    var contentTransferEncoding = bp.getHeader("Content-Transfer-Encoding");
                    String contentTransferEncodingStr = null;
                    // The encoding is taken only when exactly one Content-Transfer-Encoding header
                    // is present; otherwise it stays null.
                    if(null != contentTransferEncoding && contentTransferEncoding.length == 1) contentTransferEncodingStr = contentTransferEncoding[0];

                    var attachment = new Attachment(fName, sz, bpContentType, contentTransferEncodingStr, disposition);
                    attachmentCollection.add(attachment);
                }
            }

        }
        catch (MessagingException mex) {
            trace.warning("Cannot scan attachment! %s", mex.getMessage());
        }
        return attachmentCollection;
    }

    /**
     * Определить имя файла из строки Content-Disposition.
     *
     * @param contentDisposition Строка Content-Disposition.
     *
     * @return Полученное из строки имя файла
     */
    public static String getFileNameFromDisposition(String contentDisposition) {
        var result = StringHelper.empty();

        if(StringHelper.isNullOrEmpty(contentDisposition))
            return result;

        var begin = 0;
        final var FILENAME = "filename=\"";
        // If the quoted marker is absent, the header is parsed as a whole so that unquoted and
        // encoded parameter forms still give the name.
        begin = contentDisposition.indexOf(FILENAME);
        if (begin < 0) {
            try {
                var name = new ContentDisposition(contentDisposition).getParameter("filename");
                return name != null ? name : result;
            }
            catch (ParseException ignored) {
                return result;
            }
        }
        begin += FILENAME.length();
        // Отрезаем закрывающую кавычку.
        var end = contentDisposition.indexOf("\"", begin);
        try {
            result = contentDisposition.substring(begin, end);
        }
        catch(StringIndexOutOfBoundsException ignored) {}

        return result;
    }

    /**
     * Получить содержимое письма.
     *
     * @param mimeMessage Письмо.
     *
     * @return Содержимое письма.
     */
    @SneakyThrows
    public static String getBodyContent(MimeMessage mimeMessage) {
        // Plain-string content is returned whatever its MIME type; multipart content yields only
        // the first top-level text/html part.
        var messageContent = mimeMessage.getContent();
        // Если простое письмо, то просто возвращаем его.
        if(messageContent instanceof String)
            return (String)messageContent;

        // Для составных писем ищем часть c mime type text/html.
        if(messageContent instanceof MimeMultipart) {
            var mimeMultipart = (MimeMultipart)messageContent;
            for(int i = 0; i < mimeMultipart.getCount(); i++) {
                var bodyPart = mimeMultipart.getBodyPart(i);
                // Если html формат, то возвращаем его содержимое.
                if(bodyPart.isMimeType("text/html"))
                    return (String)bodyPart.getContent();
            }
        }

        // Nested multiparts are not searched here, so an html part inside multipart/alternative
        // within multipart/mixed gives an empty string.
        return StringHelper.empty();
    }

    /**
     * Получить содержимое письма.
     *
     * @param mimeMessage       Письмо.
     * @param contentFormatType Формат содержимого.
     *
     * @return Содержимое письма.
     */
    @SneakyThrows
    public static String extractContent(MimeMessage mimeMessage, ContentFormatType contentFormatType) {
        // Определение типа MIME в зависимости от формата содержимого
        String mimeType = switch (contentFormatType) {
            // The switch is exhaustive over ContentFormatType, so a new constant will not compile
            // until mapped here.
            case HTML -> "text/html";
            case TEXT -> "text/plain";
        };

        // Получением содержимого письма.
        Object messageContent = mimeMessage.getContent();

        // Возвращением содержимое для простых писем.
        if (messageContent instanceof String && mimeMessage.isMimeType(mimeType))
            return (String) messageContent;

        // Обработка письма, если оно является mime-многосоставным
        if (messageContent instanceof MimeMultipart)
            return extractFromMultipart((MimeMultipart) messageContent, mimeType);

        return "";
    }

    /**
     * Вспомогательная функция для извлечения содержимого в письме, с поддержкой вложенных частей.
     */
    @SneakyThrows
    private static String extractFromMultipart(MimeMultipart multipart, String mimeType) {
        // Итерация начальных и вложенных частей
        for (int i = 0; i < multipart.getCount(); i++) {
            BodyPart bodyPart = multipart.getBodyPart(i);

            // Проверяем часть нужного формата и возвращаем её содержимое.
            if (bodyPart.isMimeType(mimeType) && bodyPart.getContent() instanceof String content)
                return content;

            // Рекурсивно извлекаем текст вложения, в случае, если он mime-многосоставный
            if (bodyPart.getContent() instanceof MimeMultipart nested) {
                String result = extractFromMultipart(nested, mimeType);
                // An empty result from a nested multipart is treated as not found, so the search
                // goes on to later parts.
                if (!result.isEmpty()) return result;
            }
        }

        return "";
    }
}
