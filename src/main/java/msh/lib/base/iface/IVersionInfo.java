package msh.lib.base.iface;

import java.io.Serializable;

/**
 * Version number made of major, minor and patch parts.
 */
public interface IVersionInfo extends Serializable, Comparable<IVersionInfo> {

	int getMajor();
	int getMinor();
	int getPatch();

	/**
	 * The first parts of the version joined by dots, e.g. 2 parts of 3.1.4 give "3.1".
	 */
	String toString(int parts);
}
