package msh.app.lib.action;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.EncodingConvertType;
import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.iface.ITemplateInserter;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.Template;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class AddTemplateAction {

    private final IContext context;
    private final String templatesDirPath;
    private final Message message;
    private final ITemplateInserter inserter;

    public AddTemplateAction(IContext context, Message message, String templatesDirPath, ITemplateInserter inserter) {
        this.context = context;
        this.message = message;
        this.templatesDirPath = templatesDirPath;
        this.inserter = inserter;
    }

    public boolean proceed(String templateId, EncodingConvertType encodingType, Template template, VariablesParser parser) throws Exception {

        AttachmentCollection attachmentCollection = message.getAttachmentCollection();
        if (attachmentCollection.size() == 1) {
            Attachment attach = attachmentCollection.get(0);
            if (StringHelper.equalsIgnoreCase(attach.contentType(), "application/ms-tnef") && StringHelper.equalsIgnoreCase(attach.fileName(), "winmail.dat")) {
                info("Inserting signature/disclaimer into TNEF messages is not supported.");
                return false;
            }
        }

        MimeMessage mimeMessage = this.message.getMimeMessage();

        if (mimeMessage.isMimeType("multipart/signed")) {
            info("Cannot add template to signed message.");
            return false;
        }

        if (mimeMessage.isMimeType("multipart/encrypted")) {
            info("Cannot add template to encrypted message.");
            return false;
        }

        BufferedReadFileToString bufferedReader = context.get(BufferedReadFileToString.class);
        if (bufferedReader == null) {
            throw new UnsupportedOperationException("[INTERNAL ERROR] Provide valid BufferedReadFileToString implementation.");
        }

        String messageContentType = mimeMessage.getContentType();
        info("ContentType: %s", messageContentType);

        boolean result = false;
        if (mimeMessage.isMimeType("multipart/*")) {
            info("Message is multipart.");
            result = processMultiPartMessage(templateId, encodingType, mimeMessage, messageContentType, template, bufferedReader, parser);
        } else {
            info("Message is singlepart.");
            result = processSinglePartMessage(templateId, encodingType, mimeMessage, messageContentType, template, bufferedReader, parser);
        }

        return result;
    }

    private boolean processSinglePartMessage(
            String templateId,
            EncodingConvertType encodingType,
            MimeMessage mimeMessage,
            String messageContentType,
            Template template,
            BufferedReadFileToString bufferedReader,
            VariablesParser variablesParser) throws Exception {

        String messageCharset = getMessageCharset(messageContentType);
        info("Message charset: %s", messageCharset);

        String body = (String) mimeMessage.getContent();

        if (body == null) {
            info("Cannot get content from single part message.");
            return false;
        }

        String targetCharset = this.getTargetCharset(encodingType, messageCharset);
        info("Target charset: %s", targetCharset);

        String contentTransferEncoding = mimeMessage.getEncoding();
        info("Transfer encoding from message is %s.", contentTransferEncoding == null ? "unavailable" : contentTransferEncoding);

        String contentTransferEncodingDataHandler = MimeUtility.getEncoding(mimeMessage.getDataHandler());
        info("Transfer encoding from datahandler is %s.", contentTransferEncodingDataHandler);

        if (contentTransferEncoding == null) {
            info("Using encoding from datahandler (%s)", contentTransferEncodingDataHandler);
            contentTransferEncoding = contentTransferEncodingDataHandler;
        }

        String newBody = "";
        int lengthBeforeInsert = body.length();
        if (RegexHelper.matchOnlyWithAsterisk(messageContentType, "text/html*")) {
            info("Content Type: text/html");
            String templateHtmlFilePath = FsUtils.combinePath(templatesDirPath, template.html().id());
            File templateHtmlFile = new File(templateHtmlFilePath);
            if (!templateHtmlFile.exists()) {
                info(String.format("Cannot read html template, file do not exists '%s'.", templateHtmlFilePath));
            } else {
                info(String.format("Reading html template from file '%s'.", templateHtmlFilePath));
                String templateHtmlContent = bufferedReader.proceed(templateHtmlFile);
                templateHtmlContent = processHtmlTemplateContent(template.embedImagesType(), templateHtmlContent, templateHtmlFile.getParent());
                templateHtmlContent = variablesParser.proceed(templateHtmlContent, ContentFormatType.HTML);
                templateHtmlContent = stripHtmlBody(templateHtmlContent);
                newBody = inserter.addTemplate(ContentFormatType.HTML, body, templateHtmlContent);
            }
        } else if (RegexHelper.matchOnlyWithAsterisk(messageContentType, "text/plain*")) {
            info("Content Type: text/plain");
            String templatePlainFilePath = FsUtils.combinePath(templatesDirPath, template.text().id());
            File templatePlainFile = new File(templatePlainFilePath);
            if (!templatePlainFile.exists()) {
                info(String.format("Cannot read text template, file do not exists '%s'.", templatePlainFilePath));
            } else {
                info(String.format("Reading text template from file '%s'.", templatePlainFilePath));
                String templatePlainContent = bufferedReader.proceed(templatePlainFile);
                templatePlainContent = variablesParser.proceed(templatePlainContent, ContentFormatType.TEXT);
                newBody = inserter.addTemplate(ContentFormatType.TEXT, body, templatePlainContent);
            }
        } else {
            info("Unknown message content type.");
            return false;
        }
        int lengthAfterInsert = newBody.length();

        info(lengthAfterInsert > lengthBeforeInsert ? "Template inserted." : "Template not inserted.");

        String newMessageContentType = messageContentType.replace(messageCharset, targetCharset);
        info("Setting content type: %s", newMessageContentType.replaceAll("[\r\n\t]", ""));

        this.message.setHeader(Header.CONTENT_TYPE, newMessageContentType.replaceAll("\r", ""));

        mimeMessage.setContent(newBody, newMessageContentType);

        mimeMessage.saveChanges();

        // re-read the serialized message so the wrapper reflects the changes
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            mimeMessage.writeTo(out);
            try (ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray())) {
                this.message.replaceMimeMessage(in);
            }
        }

        return true;
    }

    private boolean processMultiPartMessage(String templateId, EncodingConvertType encodingType, MimeMessage mimeMessage, String messageContentType, Template template, BufferedReadFileToString bufferedReader, VariablesParser parser) throws Exception {

        MimeMultipart mimeMultipart = (MimeMultipart) mimeMessage.getContent();

        String templateHtmlFilePath = FsUtils.combinePath(templatesDirPath, template.html().id());

        File templateHtmlFile = new File(templateHtmlFilePath);

        String templatePlainFilePath = FsUtils.combinePath(templatesDirPath, template.text().id());

        File templatePlainFile = new File(templatePlainFilePath);

        if (!templateHtmlFile.exists()) {
            info(String.format("Cannot read html template, file do not exists '%s'.", templateHtmlFilePath));
            return false;
        }

        if (!templatePlainFile.exists()) {
            info(String.format("Cannot read text template, file do not exists '%s'.", templatePlainFilePath));
            return false;
        }

        info(String.format("Reading html template from file '%s'.", templateHtmlFilePath));
        String templateHtmlContent = bufferedReader.proceed(templateHtmlFile);
        templateHtmlContent = processHtmlTemplateContent(template.embedImagesType(), templateHtmlContent, templateHtmlFile.getParent());
        templateHtmlContent = parser.proceed(templateHtmlContent, ContentFormatType.HTML);
        templateHtmlContent = stripHtmlBody(templateHtmlContent);

        info(String.format("Reading text template from file '%s'.", templatePlainFilePath));
        String templatePlainContent = bufferedReader.proceed(templatePlainFile);
        templatePlainContent = parser.proceed(templatePlainContent, ContentFormatType.TEXT);

        boolean result = false;
        info("Multipart count: %d", mimeMultipart.getCount());
        for (int i = 0; i < mimeMultipart.getCount(); i++) {
            MimeBodyPart mimeBodyPart = (MimeBodyPart) mimeMultipart.getBodyPart(i);

            boolean processed = processMimeBodyPart(templateId, encodingType, mimeBodyPart, templatePlainContent, templateHtmlContent);
            if (processed) {
                result = true;
            }
        }

        if (result) {
            info("Body parts modified, updating message body.");
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                mimeMultipart.writeTo(outputStream);
                try (ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray())) {
                    message.replaceMimeMessage(inputStream);
                }
            }
            return true;
        }
        return false;
    }

    protected String processHtmlTemplateContent(Template.TemplateEmbedImagesType embedImagesType, String content, String templateDir) {
        return content;
    }

    private boolean processMimeBodyPart(String templateId, EncodingConvertType encodingType, MimeBodyPart bp, String templatePlainContent, String templateHtmlContent) throws MessagingException, IOException {

        String mpContentType = null;
        String[] contentTypeHeaders = bp.getHeader("Content-Type");
        if (contentTypeHeaders != null && contentTypeHeaders.length > 0) {
            info("Bodypart content type: %s", contentTypeHeaders[0] != null ? contentTypeHeaders[0].replaceAll("[\r\n\t]", "") : "");
            mpContentType = contentTypeHeaders[0];
        }

        try {
            String contentDisposition = bp.getDisposition();
            if (contentDisposition != null) {
                info("BodyPart is probably an attachment, skipping.");
                return false;
            }
        } catch (MessagingException ex) {
            warn("Cannot parse Content-Disposition header, assume this is not an attachment.");
            warn("%s", ex.getMessage());
        }

        String mpCharset = getMessageCharset(mpContentType);
        String mpTargetCharset = getTargetCharset(encodingType, mpCharset);

        if (bp.isMimeType("multipart/*")) {
            MimeMultipart bpChild = (MimeMultipart) bp.getContent();
            info("Bodyparts: %d", bpChild.getCount());
            boolean result = false;

            for (int i = 0; i < bpChild.getCount(); i++) {
                MimeBodyPart mbpChild = (MimeBodyPart) bpChild.getBodyPart(i);

                boolean processed = processMimeBodyPart(templateId, encodingType, mbpChild, templatePlainContent, templateHtmlContent);
                if (processed) {
                    result = true;
                }
            }

            bp.setContent(bpChild);

            if (mpContentType == null) {
                info("Cannot set 'Content-Type' header. Content type of body part is unavailable.");
            } else {
                bp.setHeader("Content-Type", mpContentType.replaceAll("\r", ""));
            }

            return result;
        }

        if (!bp.isMimeType("text/plain") && !bp.isMimeType("text/html")) {
            info("Bodypart is not text/plain or text/html, skipping.");
            return false;
        }

        String bpContent = (String) bp.getContent();

        String mpContentTransferEncoding = null;
        String[] contentTransferEncodingHeaders = bp.getHeader("Content-Transfer-Encoding");
        if (contentTransferEncodingHeaders != null && contentTransferEncodingHeaders.length > 0) {
            mpContentTransferEncoding = contentTransferEncodingHeaders[0];
        }
        info("Transfer encoding is %s.", mpContentTransferEncoding == null ? "unavailable" : mpContentTransferEncoding);
        info("Transfer encoding is %s (datahandler).", MimeUtility.getEncoding(bp.getDataHandler()));

        int lengthBeforeInsert = bpContent.length();
        if (bp.isMimeType("text/plain")) {
            bpContent = inserter.addTemplate(ContentFormatType.TEXT, bpContent, templatePlainContent);
        } else if (bp.isMimeType("text/html")) {
            // set the target charset in the HTML part
            bpContent = bpContent.replace(mpCharset, mpTargetCharset);
            bpContent = inserter.addTemplate(ContentFormatType.HTML, bpContent, templateHtmlContent);
        }
        int lengthAfterInsert = bpContent.length();
        info(lengthAfterInsert > lengthBeforeInsert ? "Template inserted." : "Template not inserted.");

        info("Setting content (length: %d) with charset: %s", bpContent.length(), mpTargetCharset);
        bp.setContent(bpContent, mpTargetCharset);

        if (mpContentType == null) {
            info("Cannot set 'Content-Type' header. Content type of body part is unavailable.");
        } else {
            mpContentType = mpContentType.replace(mpCharset, mpTargetCharset);
            info("Setting content type: %s", mpContentType.replaceAll("[\r\n\t]", ""));
            bp.setHeader("Content-Type", mpContentType.replaceAll("\r", ""));
        }

        if (mpContentTransferEncoding != null) {
            info("Setting content transfer encoding on body part: %s", mpContentTransferEncoding);
            bp.setHeader("Content-Transfer-Encoding", mpContentTransferEncoding);
        }
        return true;
    }

    private String getMessageCharset(String contentType) {
        String charset = null;

        if (contentType == null) {
            return charset;
        }

        for (String token : contentType.split(";")) {
            charset = RegexHelper.get(token, "(?<=charset=).+");
            if (charset != null) {
                charset = charset.replaceAll("['\"]", "").trim();
                break;
            }
        }

        if (charset == null) {
            charset = "utf-8";
            info("No message charset, using default '%s'", charset);
        }

        return charset;
    }

    private String getTargetCharset(EncodingConvertType type, String messageCharset) {
        String targetCharset = null;
        final String TEMPLATE_ENCODING = "utf-8";

        switch (type) {
            case ENCODING_FROM_TEMPLATE:
                targetCharset = TEMPLATE_ENCODING;
                break;
            default:
                targetCharset = messageCharset;
                if (messageCharset == null || messageCharset.isEmpty()) {
                    info("Charset not detected using template charset %s", TEMPLATE_ENCODING);
                    targetCharset = TEMPLATE_ENCODING;
                }
                break;
        }
        return targetCharset;
    }

    private String stripHtmlBody(String content) {
        int indexOfBodyStart = content.indexOf(">", content.indexOf("<body")) + 1;
        if (indexOfBodyStart == -1) {
            return content;
        }
        int indexOfBodyEnd = content.indexOf("</body>");
        if (indexOfBodyEnd == -1) {
            return content;
        }
        return content.substring(indexOfBodyStart, indexOfBodyEnd);
    }

    protected void info(String format, Object... arguments) {
        IMessageProcessingTrace logger = context.get(IMessageProcessingTrace.class);
        if (logger == null) {
            return;
        }
        logger.info(String.format(format, arguments));
    }

    protected void warn(String format, Object... arguments) {
        IMessageProcessingTrace logger = context.get(IMessageProcessingTrace.class);
        if (logger == null) {
            return;
        }
        logger.warning(String.format(format, arguments));
    }

}
