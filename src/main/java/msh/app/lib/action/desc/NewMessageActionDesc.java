/*
 * Describes an action that creates a new message. It holds the sender, To, Cc and Bcc addresses as
 * strings, a subject, attachments, extra headers, a template id and a body format. clone goes
 * through the copy constructor, which gives the copy new attachment and header collection objects
 * and assigns the other fields directly. getDisplayValue summarizes the descriptor by its To value
 * alone.
 */
package msh.app.lib.action.desc;

import msh.app.lib.FileCollection;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.iface.IFileCollection;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.iface.IContext;

public class NewMessageActionDesc extends ActionDescAdapter implements IDescDisplayable {

	public NewMessageActionDesc() {
	}

	/**
	 * Reads oth's private fields directly, which Java allows within the same class. Only
	 * attachments and headers get new container objects, so the copy never holds the same
	 * collection instances as oth.
	 */
	public NewMessageActionDesc(NewMessageActionDesc oth) throws CloneNotSupportedException {
	    this.from = oth.from;
	    this.to = oth.to;
	    this.cc = oth.cc;
	    this.bcc = oth.bcc;
	    this.subject = oth.subject;
	    this.attachments = new FileCollection(oth.getAttachments());
	    this.headers =  new MimeHeaderCollection(oth.getHeaders());
	    this.templateId = oth.templateId;
	    this.bodyFormat = oth.bodyFormat;
	}

	@Override
	public NewMessageActionDesc clone() throws CloneNotSupportedException {
		return new NewMessageActionDesc(this);
	}

	@Override
	public String getActionName() {
		return "New Message";
	}

	@Override
	public String getDisplayName() {
		return "New Message";
	}

	@Override
	public String getDisplayValue(IContext context) {
		// With the default empty To, the result is To: followed by a space; any address text
		// appears exactly as stored.
		return String.format("To: %s", this.to);
	}

	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = -5981622451133195276L;
	private String from = "";
	private String to = "";
	private String cc = "";
	private String bcc = "";
	/**
	 * Addresses default to empty strings, while subject and templateId start as null; the body
	 * format defaults to HTML.
	 */
	private String subject = null;
	private IFileCollection attachments = new FileCollection();
	private MimeHeaderCollection headers = new MimeHeaderCollection();
	private String templateId;
	private ContentFormatType bodyFormat = ContentFormatType.HTML;
	

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Returns the stored collection itself, so changes made through it affect this descriptor.
	 */
	public IFileCollection getAttachments() {
		return this.attachments;
	}

	public void setAttachments(IFileCollection attachments) {
		this.attachments = attachments;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}
	
	public MimeHeaderCollection getHeaders() {
		return this.headers;
	}
	
	public void setHeaders(MimeHeaderCollection headers) {
		this.headers = headers;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String template_id) {
		this.templateId = template_id;
	}

	public ContentFormatType getBodyFormat() {
		return bodyFormat;
	}

	public void setBodyFormat(ContentFormatType bodyFormat) {
		this.bodyFormat = bodyFormat;
	}
}
