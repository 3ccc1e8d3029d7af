/*
 * Holds two boolean flags, each true unless a constructor or setter changes it. clone builds a new
 * instance through the copy constructor, so the copy and the source can then be changed
 * separately.
 */
package msh.app.lib.action.desc;

import java.io.Serializable;

import msh.lib.base.iface.ICloneable;

public class NextActionDesc implements Serializable, ICloneable<NextActionDesc> {
	private static final long serialVersionUID = 68077255599945681L;

	private boolean ifApplied = true;

	private boolean ifNotApplied = true;

	public NextActionDesc() {
	}

	/**
	 * Copies both flags from oth, and a null oth throws NullPointerException.
	 */
	public NextActionDesc(NextActionDesc oth) {
		this.ifApplied = oth.ifApplied;
		this.ifNotApplied = oth.ifNotApplied;
	}

	@Override
	public NextActionDesc clone() throws CloneNotSupportedException {
		return new NextActionDesc(this);
	}

	public NextActionDesc(boolean ifApplied, boolean ifNotApplied) {
		this.ifApplied = ifApplied;
		this.ifNotApplied = ifNotApplied;
	}

	public boolean isIfApplied() {
		return ifApplied;
	}

	public void setIfApplied(boolean ifApplied) {
		this.ifApplied = ifApplied;
	}

	public boolean isIfNotApplied() {
		return ifNotApplied;
	}

	public void setIfNotApplied(boolean ifNotApplied) {
		this.ifNotApplied = ifNotApplied;
	}

}
