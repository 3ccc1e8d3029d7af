/*
 * A file rotator that does nothing: proceed always reports zero and setHoursOld ignores its
 * argument.
 */
package msh.pm.admin.tree.rulestester;

import msh.lib.base.iface.IDeleteFilesRotator;

public class RulesTesterDeleteFilesRotator implements IDeleteFilesRotator {

	@Override
	//@formatter:off
    public long proceed() { return 0; }
    @Override
    public void setHoursOld(long hours) { }
    //@formatter:on
}
