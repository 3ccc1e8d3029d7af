/*
 * Declares a job run by proceed, which returns a long, with an age threshold in hours.
 */
package msh.lib.base.iface;

public interface IDeleteFilesRotator {

	long proceed();

	void setHoursOld(long hoursOld);
}
