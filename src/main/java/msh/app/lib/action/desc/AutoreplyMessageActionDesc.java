/*
 * Holds the settings for an automatic reply. These cover how the subject is built, the body
 * template and format, and whether the original message is attached. They also cover which sender
 * address is used, whether replies go out several times or to one address, extra attachments and
 * headers, and a message-count protection setting. Lombok's @Getter and @Setter generate the
 * accessors for every field. clone builds a new instance through the copy constructor, which gives
 * the copy its own collection and protection objects.
 */
package msh.app.lib.action.desc;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.AutoreplySendSeveralType;
import msh.app.lib.AutoreplySenderIsFromType;
import msh.app.lib.FileCollection;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.iface.IFileCollection;
import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.desc.iface.IMessageCountProtectionReqDesc;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.app.lib.templates.AutoreplySubjectUseType;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.OriginalMessageAttachType;

@Getter
@Setter
public class AutoreplyMessageActionDesc extends ActionDescAdapter implements IDescDisplayable {

	@Override
	public AutoreplyMessageActionDesc clone() throws CloneNotSupportedException {
		return new AutoreplyMessageActionDesc(this);
	}

	/**
	 * Declares CloneNotSupportedException because it clones the protection descriptor, and
	 * oth.getProtection() must not be null. Strings and enum values are assigned by reference,
	 * while attachments and headers are wrapped in new collection objects.
	 */
	public AutoreplyMessageActionDesc(AutoreplyMessageActionDesc oth) throws CloneNotSupportedException {
		super();
		
		this.subjectUseType = oth.getSubjectUseType();
		this.subjectPrepend = oth.getSubjectPrepend();
		this.subjectThis = oth.getSubjectThis();
		this.templateId = oth.getTemplateId();
		this.format = oth.getFormat();
		this.originalMessageAttach = oth.getOriginalMessageAttach();
		// Lombok names the getter of a primitive boolean field isInsertReplySeparator rather than
		// getInsertReplySeparator.
		this.insertReplySeparator = oth.isInsertReplySeparator();
		
		this.autoreplySenderIsFrom = oth.getAutoreplySenderIsFrom();
		this.autoreplySenderFromEmailAddress = oth.getAutoreplySenderFromEmailAddress();
		this.autoreplySendSeveral = oth.getAutoreplySendSeveral();
		this.autoreplySendOneEmailAddress = oth.getAutoreplySendOneEmailAddress();
		this.attachments = new FileCollection(oth.getAttachments());
		this.headers = new MimeHeaderCollection(oth.getHeaders());
		
		this.protection = (IMessageCountProtectionReqDesc)oth.getProtection().clone();
	}

	public AutoreplyMessageActionDesc() {
		super();
	}
	
	@Override
	public String getActionName() {
		return "Autoreply Message";
	}

	@Override
	public String getDisplayName() {
		return this.getActionName();
	}
	
	private static final long serialVersionUID = 1378837811234610115L;

	/**
	 * By default the original subject is reused, the body is HTML, the original message is not
	 * attached and a reply separator is inserted.
	 */
	private AutoreplySubjectUseType subjectUseType = AutoreplySubjectUseType.USE_ORIGINAL_SUBJECT;
	private String subjectPrepend;
	private String subjectThis;
	private String templateId;
	private ContentFormatType format = ContentFormatType.HTML;
	private OriginalMessageAttachType originalMessageAttach = OriginalMessageAttachType.DO_NOT_ATTACH_ORIGINAL;
	private boolean insertReplySeparator = true;
	
    private AutoreplySenderIsFromType autoreplySenderIsFrom = AutoreplySenderIsFromType.SENDER_IS_MESSAGE_RECIPIENT;
    private String autoreplySenderFromEmailAddress;
    private AutoreplySendSeveralType autoreplySendSeveral = AutoreplySendSeveralType.SEND_SEVERAL;
    private String autoreplySendOneEmailAddress;
    private IFileCollection attachments = new FileCollection();
    private MimeHeaderCollection headers = new MimeHeaderCollection();
    private IMessageCountProtectionReqDesc protection = new MessageCountProtectionReqDesc();
}
