/*
 * Holds the settings of the send-copy action and gives the screens its fixed name and a one-line
 * value. The copy constructor, which clone calls, passes the four text fields through the
 * four-argument constructor and then copies insertSeparator.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

/**
 * Describes an action that sends a copy of the message: from, to and subject (variables allowed),
 * the template put above the original body, and whether a "Forwarded message" separator goes
 * between them.
 */
public class ForwardMessageActionDesc extends ActionDescAdapter implements IDescDisplayable {

	private static final long serialVersionUID = 1L;

	private String from = "";
	private String to = "";
	private String subject = "";
	private String templateId;
	/**
	 * Starts true, so a descriptor from either constructor inserts the separator until
	 * setInsertSeparator(false) is called.
	 */
	private boolean insertSeparator = true;

	public ForwardMessageActionDesc() {
	}

	/**
	 * The text fields start empty, but the no-argument constructor leaves templateId null.
	 */
	public ForwardMessageActionDesc(String from, String to, String subject, String templateId) {
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.templateId = templateId;
	}

	public ForwardMessageActionDesc(ForwardMessageActionDesc oth) {
		this(oth.from, oth.to, oth.subject, oth.templateId);
		// Needed because the delegated constructor leaves the flag at true, so a copy would
		// otherwise lose a false setting.
		this.insertSeparator = oth.insertSeparator;
	}

	@Override
	public ForwardMessageActionDesc clone() throws CloneNotSupportedException {
		return new ForwardMessageActionDesc(this);
	}

	@Override
	public String getActionName() {
		// Action name and display name are the same fixed text.
		return "Send Copy";
	}

	@Override
	public String getDisplayName() {
		return "Send Copy";
	}

	@Override
	public String getDisplayValue(IContext context) {
		// Shows only the raw 'to' text, with any variables in it; with the default empty value it
		// reads "To: ". From, subject and template are not shown, and the context is not used.
		return String.format("To: %s", this.to);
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

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public boolean isInsertSeparator() {
		return insertSeparator;
	}

	public void setInsertSeparator(boolean insertSeparator) {
		this.insertSeparator = insertSeparator;
	}
}
