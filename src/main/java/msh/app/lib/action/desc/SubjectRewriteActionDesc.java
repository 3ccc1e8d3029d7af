/*
 * Describes rewriting a message subject with a pattern string and a replacement string, both
 * settable. clone passes both to the Lombok all-field constructor.
 */
package msh.app.lib.action.desc;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

@NoArgsConstructor
@AllArgsConstructor
public class SubjectRewriteActionDesc extends ActionDescAdapter implements IDescDisplayable {
	@Getter
	@Setter
	private String pattern;

	@Getter
	@Setter
	private String replace;

	@Override
	public SubjectRewriteActionDesc clone() throws CloneNotSupportedException {
		return new SubjectRewriteActionDesc(pattern, replace);
	}

	@Override
	public String getActionName() {
		return "Rewrite Subject";
	}

	@Override
	public String getDisplayName() {
		return getActionName();
	}

	@Override
	public String getDisplayValue(IContext context) {
		// A pattern "old" with replace "new" gives "old: new", and a null field prints as "null".
		return String.format("%s: %s", pattern, replace);
	}

}
