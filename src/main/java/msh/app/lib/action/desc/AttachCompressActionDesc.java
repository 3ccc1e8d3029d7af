/*
 * Describes compressing attachments at or above a size threshold, given as a value and a unit. It
 * also carries a file name and a file type to skip. The display value renders the threshold as
 * text.
 */
package msh.app.lib.action.desc;

import msh.app.lib.SizeUnit;
import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class AttachCompressActionDesc extends ActionDescAdapter implements IDescDisplayable {

	private static final long serialVersionUID = -6670965583937701383L;

	private String skipFileName;
	/**
	 * The threshold amount, read together with unit.
	 */
	private long value;
	private SizeUnit unit;
	private String skipFileType;

	public AttachCompressActionDesc() {

	}

	/**
	 * Copies only the four own fields; inherited base fields start from defaults.
	 */
	public AttachCompressActionDesc(AttachCompressActionDesc oth) {
		this(oth.value, oth.unit, oth.skipFileName, oth.skipFileType);
	}

	/**
	 * The parameter order differs from the field order: value and unit come first, then
	 * skipFileName, then skipFileType.
	 */
	public AttachCompressActionDesc(long value, SizeUnit unit, String skipFileName, String skipFileType) {
		this.value = value;
		this.unit = unit;
		this.skipFileName = skipFileName;
		this.skipFileType = skipFileType;
	}

	@Override
	public AttachCompressActionDesc clone() throws CloneNotSupportedException {
		return new AttachCompressActionDesc(this);
	}

	public String getSkipFileType() {
		return skipFileType;
	}

	public void setSkipFileType(String skipFileType) {
		this.skipFileType = skipFileType;
	}

	public String getSkipFileName() {
		return skipFileName;
	}

	public void setSkipFileName(String skip) {
		skipFileName = skip;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public SizeUnit getUnit() {
		return unit;
	}

	public void setUnit(SizeUnit unit) {
		this.unit = unit;
	}

	@Override
	public String getActionName() {
		return "Compress Attachments";
	}

	@Override
	public String getDisplayName() {

		return getActionName();
	}

	/**
	 * For value 5, the result is "greater or equal than 5 " followed by the unit's toString.
	 */
	@Override
	public String getDisplayValue(IContext context) {

		return String.format("greater or equal than %d %s", value, unit.toString());
	}

}
