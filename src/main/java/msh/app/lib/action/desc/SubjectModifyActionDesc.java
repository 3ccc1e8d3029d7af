/*
 * Describes a change to a message subject: a text and a ModifyMessageSubjectType that defaults to
 * PREPEND_TEXT. Lombok supplies the no-argument and all-field constructors, and clone copies both
 * fields through the latter. The class declares getters but no setters.
 */
package msh.app.lib.action.desc;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.ModifyMessageSubjectType;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

@NoArgsConstructor
@AllArgsConstructor
public class SubjectModifyActionDesc extends ActionDescAdapter implements IDescDisplayable {
	private static final long serialVersionUID = -7560481422827874980L;

	@Getter
	private String text;

	@Getter
	private ModifyMessageSubjectType modifyMessageSubjectType = ModifyMessageSubjectType.PREPEND_TEXT;

	@Override
	public String getActionName() {
		return "Modify Subject";
	}

	@Override
	public SubjectModifyActionDesc clone() throws CloneNotSupportedException {
		return new SubjectModifyActionDesc(text, modifyMessageSubjectType);
	}

	@Override
	public String getDisplayName() {
		return getActionName();
	}

	@Override
	public String getDisplayValue(IContext context) {
		// Maps each of the three types to a label. APPEND_TEXT with text "[ext]" gives "Append
		// text: [ext]". A null type makes the switch throw NullPointerException.
		String type = switch (modifyMessageSubjectType) {
			case ModifyMessageSubjectType.PREPEND_TEXT -> "Prepend text";
			case ModifyMessageSubjectType.APPEND_TEXT -> "Append text";
			case ModifyMessageSubjectType.USE_THIS -> "Use this";
		};
		return "%s: %s".formatted(type, getText());
	}

}
