/*
 * Describes running an executable with a path and an argument string, both null until set, and an
 * async flag that starts true. The display name reuses the action name, and the display value
 * joins the path and arguments with a space. clone uses the copy constructor, which reads the
 * source through its getters.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class RunExecActionDesc extends ActionDescAdapter implements IDescDisplayable {
	private static final long serialVersionUID = 7514129500841808206L;

	private String path = null;

	private String args = null;

	private boolean async = true;

	public RunExecActionDesc() {
	}

	public RunExecActionDesc(String path, String args, boolean async) {
		this.path = path;
		this.args = args;
		this.async = async;
	}

	public RunExecActionDesc(RunExecActionDesc oth) {
		this.path = oth.getPath();
		this.args = oth.getArgs();
		this.async = oth.isAsync();
	}

	@Override
	public RunExecActionDesc clone() throws CloneNotSupportedException {
		return new RunExecActionDesc(this);
	}

	@Override
	public String getActionName() {
		return "Run Executable";
	}

	public String getPath() {
		return path;
	}

	public void setPath(String filePath) {
		this.path = filePath;
	}

	@Override
	public String getDisplayName() {
		return getActionName();
	}

	@Override
	public String getDisplayValue(IContext context) {
		// With path run.sh and args -v this gives "run.sh -v". Null args give "run.sh null",
		// because %s prints null as the text "null".
		return String.format("%s %s", getPath(), getArgs());
	}

	public String getArgs() {
		return args;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

}
