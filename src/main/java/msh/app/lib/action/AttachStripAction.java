package msh.app.lib.action;

import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import msh.app.lib.Attachment;
import msh.app.lib.AttachmentCollection;
import msh.app.lib.DisclaimerPositionType;
import msh.app.lib.EncodingConvertType;
import msh.app.lib.Header;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.action.desc.AddDisclaimerActionDesc;
import msh.app.lib.action.desc.AttachStripActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.helpers.MessageHelper;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.variables.MessageSubjectVar;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.ContextAdapter;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.GuidHelper;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * Class to repesent action "attaches strip".
 */
public class AttachStripAction
    extends ActionBase<AttachStripActionDesc> {

  private final msh.app.lib.Message message;//Reference to messasge which is being asignd by action to filter
  private final IContext ctx;//Environment context
  private final TemplateCollection templates;

  private int attachIndex = 0;//Index of attachment in message to give unique names to attachments.
  
  private AttachmentSaverService attachmentSaver;

  public AttachStripAction(IContext ctx, msh.app.lib.Message message, TemplateCollection templates) {
    super(ctx);
    this.ctx = ctx;
    this.message = message;
    this.templates = templates;
  }

  @Override
  public boolean proceed(AttachStripActionDesc action) {
    // Returns false when the message has no attachments, so nothing is saved and no disclaimer is
    // added.
    return Optional.ofNullable(message.getAttachmentCollection())//message attachments
        .filter(Predicate.not(Collection::isEmpty))
        .map(col -> proceedWithAttachmentsCollection(col, action))
        .orElseGet(this::stopWithoutAttachmentsCollection);
  }
  
  private boolean stopWithoutAttachmentsCollection() {
    info("No attachments to strip.");
    return false;
  }

  private boolean proceedWithAttachmentsCollection(AttachmentCollection attachmentCollection, AttachStripActionDesc action) {
    return templates.findById(action.getTemplateId())
        .map(temp -> proceedWithTemplate(attachmentCollection, action))
        .orElseGet(this::stopWithoutTemplate);
  }

  private boolean stopWithoutTemplate() {
    info("Template does not exists.");
    return false;
  }

  private boolean proceedWithTemplate(AttachmentCollection attachmentCollection, AttachStripActionDesc action) {
    
    //Prepare context for variables from template
    ContextAdapter attachStripContext = new ContextAdapter();
    attachStripContext.put(IMessageProcessingTrace.class, ctx.get(IMessageProcessingTrace.class));
    attachStripContext.put(IEnvContext.class, ctx.get(IEnvContext.class));
    
    //Add collection of removed attachments to context to be able to use it in replacer
    AttachmentCollection removedAttachments = new AttachmentCollection();
    // The same collection is filled while stripping, so templates rendered by the disclaimer
    // action can list the removed attachments.
    attachStripContext.put(AttachmentCollection.class, removedAttachments);
    
    VariablesParser parser = new VariablesParser(attachStripContext, message);
    parser.add(new MessageVar(attachStripContext));
    parser.add(new MessageSubjectVar());
    parser.add(new MiscVar());
    
    info(String.format("Resolving directory '%s'.", action.getDirPath()));
    String dirPath = parser.proceed(action.getDirPath(), ContentFormatType.TEXT);
    // The resolved path may contain variable values with characters that are invalid in a
    // directory name, so those are replaced by "_".
    dirPath = FsUtils.escapeInvalidCharactersDir(dirPath, "_");
    File dir = new File(dirPath);
    
    //Will save attachments to this directory
    attachmentSaver = Optional.ofNullable((AttachmentSaverService) ctx.getAs(AttachmentSaverService.class)).orElseGet(SystemAttachmentSaverService::new);
    attachmentSaver.setMessageProcessingTrace(ctx.getAs(IMessageProcessingTrace.class));//pass trace to save session log when needed
    
    // Stops before changing the message when the target directory cannot be prepared.
    if (!attachmentSaver.prepareDirectory(dir)) return false;
    
    MimeMessage mimeMessage = message.getMimeMessage();
    
    try {

      if (mimeMessage.isMimeType("multipart/*")) {//strip attachments from message mime multipart
        info("Mime multipart.");
        if (!proceedWithMultipart(mimeMessage, attachmentCollection.size(), dir, action, removedAttachments)) {//nothing stripped or multipart cannot be scanned properly, no disclaimer attached
          return false;
        }
      } else {//strip body of singlepart message which is an attachment itself
        info("Mime singlepart.");
        if (!proceedWithSinglePart(mimeMessage, dir, removedAttachments)) {
          return false;
        }
      }
      
      // The disclaimer uses the same template as the strip action and is placed at the top of the
      // message.
      AddDisclaimerActionDesc disclaimerDesc = new AddDisclaimerActionDesc(action.getTemplateId(), EncodingConvertType.ENCODING_FROM_TEMPLATE, DisclaimerPositionType.TOP);
      return new AddDisclaimerAction(attachStripContext, message, templates).proceed(disclaimerDesc);
      
    } catch (Exception e) {
      exception(e);
      return false;
    }
    
  }

  private boolean proceedWithSinglePart(MimeMessage mimeMessage, File dir, AttachmentCollection removedAttachments) throws Exception {
    String attachName = message.getOneHeader(Header.CONTENT_DISPOSITION)
        .map(MimeHeader::getValue)
        .map(MessageHelper::getFileNameFromDisposition)
        .orElse(GuidHelper.random12());
    attachName = normalizeAttachFileName(attachName, false);
    String fullAttachPath = FsUtils.combinePath(dir.getAbsolutePath(), attachName);
    InputStream inputStream = mimeMessage.getInputStream();
    attachmentSaver.save(new File(fullAttachPath), inputStream);
    String contentType = mimeMessage.getContentType();
    int size = mimeMessage.getSize();
    String emptyContent = StringHelper.empty();
    // The singlepart body itself is the attachment, so after saving it the body is replaced by
    // empty text, and the recorded attachment describes the stripped body.
    mimeMessage.setText(emptyContent);
    mimeMessage.saveChanges();
    String contentTransferEncoding = "7bit";
    Attachment attachment = new Attachment(attachName, size, contentType, contentTransferEncoding, mimeMessage.getDisposition());
    removedAttachments.add(attachment);
    return true;
  }

  private boolean proceedWithMultipart(MimeMessage mimeMessage, int attachmentsCount, File dir, AttachStripActionDesc attachStripActionDesc, AttachmentCollection removedAttachments) throws Exception {
    
    // Removing parts from signed or encrypted content would change bytes the signature or
    // encryption covers, so such messages are left untouched.
    if (mimeMessage.isMimeType("multipart/signed")) {//do not strip signed content
      info("Cannot strip attachments from signed message.");
      return false;
    }
    
    //Do not strip encyrpted content
    if (mimeMessage.isMimeType("multipart/encrypted")) {
      info("Cannot strip attachments from encrypted message.");
      return false;
    }

    Multipart mp = (Multipart) mimeMessage.getContent();
    if (Objects.isNull(mp)) {
      info("Mime multipart is null.");
      return false;
    }
    
    info("Message is mime multipart. Going through all parts...");
    // Parts are removed one by one as they are saved, so a copy taken first lets a failed save
    // give the message back with every part.
    MimeMessage unstripped = new MimeMessage(mimeMessage);
    //index of attachment being stripped, shared by all nested multiparts
    attachIndex = 0;
    int attachmentsRemovedCount = goMultipart(mimeMessage, mp, attachmentsCount, dir, attachStripActionDesc, removedAttachments);

    if (attachmentsRemovedCount == -1) {
      message.replaceMimeMessage(unstripped);
      return false;
    }
        
    info("Total attachments removed: %d", attachmentsRemovedCount);
    
    // When nothing was stripped, the message is left unchanged and no disclaimer is added.
    if (attachmentsRemovedCount == 0) return false;

    info("Refreshing recursively content.");
    // Nested multiparts changed by removal are set back into their parent parts from the innermost
    // level outwards before the message is saved, so saveChanges rebuilds headers and boundaries
    // from the edited tree.
    refreshMultipart(mp);
    info("Message saving changes.");
    // The top-level content is fetched again and set back so the message is rebuilt from the
    // edited parts.
    Multipart multipart = (Multipart) mimeMessage.getContent();
    mimeMessage.setContent(multipart);
    mimeMessage.saveChanges();
    return true;
  }

  /**
   * Refreshes recursively multipart.
   */
  private void refreshMultipart(Multipart mp) throws MessagingException, IOException {
    for(int index=0; index<mp.getCount(); index++) {
      MimeBodyPart mbp = (MimeBodyPart) mp.getBodyPart(index);
      if (mbp.isMimeType("message/rfc822")) {
        info("Bodypart is a nested/embeded message. Do nothing.");
      } else if (mbp.isMimeType("multipart/*")) {//if bodypart is multipart then get content and do recursive go
        Multipart mpart = (Multipart) mbp.getContent();
        refreshMultipart(mpart);
        mbp.setContent(mpart);
      }
    }
  }

  /**
   * Goes through multipart content.
   * @param msg Message being processed.
   * @param mp Content of the message.
   * @param attachmentsCount Number of attachments in the message.
   * @param dir Directory to store attachments.
   * @param action Action "Attach strip" to check additional configuration.
   * @param removedAttachments Accumulated attachments removed from the message.
   * @return Counting attachments removed from message and mime parts, or -1 when an attachment cannot be saved.
   */
  private int goMultipart(MimeMessage msg, Multipart mp, int attachmentsCount, File dir, AttachStripActionDesc action, AttachmentCollection removedAttachments) throws MessagingException, IOException {
   
    info("Scanning multipart content...");
    int attachmentsRemovedCount = 0;

    String mpContentType = mp.getContentType();
    if (Objects.isNull(mpContentType)) {
      mpContentType = "";
    }
    mpContentType = mpContentType.replaceAll("[\r\n\t]", "");
    int mpCount = mp.getCount();
    info("Multipart content type '%s', count: %d", mpContentType, mpCount);

    for(int index=0; index<mpCount; index++) {
      
      info("Analyzing bodypart...");

      BodyPart bp = mp.getBodyPart(index);//bodypart is here called attachment
      
      if (Objects.isNull(bp)) {
        info("Bodypart is null: %d", index);
      } else if (bp.isMimeType("multipart/*")) {
        Multipart mPart = (Multipart) bp.getContent();
        info("Bodypart is multipart, going through all parts...");
        // A -1 from a nested multipart (an attachment could not be saved) ends the scan, so the
        // caller's -1 check sees it.
        int nestedCount = goMultipart(msg, mPart, attachmentsCount, dir, action, removedAttachments);//recursive
        if (nestedCount == -1) return -1;
        attachmentsRemovedCount += nestedCount;
      } else {
        
        String bpContentType = bp.getContentType();
        if (Objects.nonNull(bpContentType)) {
          bpContentType = bpContentType.replaceAll("[\r\n\t]", " ");
        }
        info("Bodypart content type: %s", bpContentType);
        
        String disposition = StringHelper.empty();
        try {
          disposition = bp.getDisposition();
          
          // A part with no Content-Disposition is treated as body text and kept.
          if (Objects.isNull(disposition)) {//bodypart is not an attachment and not nested message
            info("It's not an attachment, going to the next...");
            continue;
          }
        } catch(MessagingException ex) {//Content-Disposition header cannot be parsed
          warn("BodyPart is probably not an attachment. Cannot parse Content-Disposition header.");
          warn("%s", ex.getMessage());
          continue;
        }
        
        if (shouldSkipInlineAttachment(disposition, bpContentType, action.getSkipInline())) {//inline bodyparts selected by configuration to be skipped
          info("Inline attachment matched pattern, skipping...");
          continue;
        }
        
        info("Bodypart is an attachment.");
        String attachName = bp.getFileName();//if not attach name set one
        
        info("Stripping attachment [%s]", attachName);
        // The attachment is counted and recorded before saving, so when saving fails it stays
        // listed in removedAttachments even though the part is not removed.
        attachmentsRemovedCount++;//count stripped attachment
        Attachment attachment = new Attachment(attachName, bp.getSize(), bpContentType, "", disposition);
        removedAttachments.add(attachment);
        try {
          attachName = normalizeAttachFileName(attachName, bp.isMimeType("message/rfc822"));
          String fullAttachPath = FsUtils.combinePath(dir.getAbsolutePath(), attachName);
          attachmentSaver.save(new File(fullAttachPath), bp);
        } catch (Exception ex) {
          info("Cannot write attachment to file. Skipping processing all attachments.");
          info(ex.getMessage());
          // Returns -1 before this part is removed; the caller treats -1 as failure and puts back
          // the parts removed before it.
          return -1;
        }
        info("Removing this bodypart (attachment)...");
        mp.removeBodyPart(bp);
        // The loop bound is re-read after removal so the index never runs past the shrunken part
        // count.
        mpCount = mp.getCount();
        info("Current message bodyparts count: %d", mpCount);
        // Removing shifts later parts down, so the scan restarts from the first part after the
        // loop's increment; parts already kept are checked again, which is harmless because each
        // kept part is skipped again and each stripped part is gone.
        index = -1;//repeat position
      }
    }
    return attachmentsRemovedCount;
  }
  
  /**
   * Inline attachments may be skipped in the process of stripping.
   * @param disposition Inline or attachment.
   * @param contentType Attachment content type.
   * @param skipInline List of semicolon separated values of 'content type to skip'.
   * content type to skip wit asterisk can be defined in action by configuration.
   * @return True if inline attachment matches content types to skip (according configuration made in action).
   */
  private boolean shouldSkipInlineAttachment(String disposition, String contentType, String skipInline) {
    // Only inline parts can be skipped; parts marked as attachment are always stripped.
    if (!disposition.equalsIgnoreCase("inline")) return false;
    if (StringHelper.isNullOrEmpty(skipInline)) return false;
    info("This is inline attachment and skipping is active [%s]...", skipInline);
    String[] splited = skipInline.split(";");
    if (splited.length == 0) {
      info("No elements in skip in inline attachments.");
      return false;
    }
    for(String skip: splited) {
      info("Trying to match [%s] with [%s]...", contentType, skip);
      if (RegexHelper.matchOnlyWithAsterisk(contentType, skip)) {
        info("Match.");
        return true;
      }//match
    }//for
    return false;
  }
  
  /**
   * Skipping charcters forbidden in directory/file name.
   * In case when no atached name exists in attachment set name from 'messageId.index'
   * @param attachName Attached name.
   * @param embededMessage True when attachment is an embedded messa (mime type 'message/rfc822').
   * @return Attachment name safty to be used as part of file name.
   */
  private String normalizeAttachFileName(String attachName, boolean embededMessage) {
    if (StringHelper.isNullOrEmpty(attachName)) {
      info("Attachment doesn't have a name. Using message id and counter as filename.");
      // Unnamed attachments become "<mshId>.<counter>", and the counter increases only when a name
      // is generated here.
      attachName = String.format("%s.%d", message.getMshId(), attachIndex++);
      // An embedded message gets ".eml" so the saved file can be opened as an email.
      if (embededMessage && !attachName.endsWith(".eml")) {
        info("Attachment is an embedded message. Appending .eml extension to filename.");
        attachName += ".eml";
      }
    }
    try {
      // Decodes RFC 2047 encoded names first so the escaping below works on the readable name; an
      // unknown charset leaves the name as it is.
      attachName = MimeUtility.decodeText(attachName);
    } catch (UnsupportedEncodingException ex) {
      // replacement of dangerous characters is executed below
    }        
    attachName = FsUtils.escapeInvalidCharacters(attachName, "_", true);
    return attachName;
  }

}
