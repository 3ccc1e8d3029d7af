/*
 * Serializable pair of a position type and a string value that tells TemplateInserter how to place
 * a template.
 */
package msh.app.lib;

import java.io.Serializable;

public class TemplatePosition implements Serializable {

	private static final long serialVersionUID = -5941817307208063090L;
	
	/**
	 * A new instance defaults to REGEX with a null value.
	 */
	private TemplatePositionType type = TemplatePositionType.REGEX;
	private String value;
		
	public TemplatePosition() {}
	
	public TemplatePosition(TemplatePositionType type) {
		this.type = type;
		this.value = null;
	}
	
	/**
	 * For FIXED, value is the literal text that the template replaces.
	 */
	public TemplatePosition(TemplatePositionType type, String value) {
		this.type = type;
		this.value = value;
	}
	
	public TemplatePosition(TemplatePosition oth) {
		this.type = oth.getType();
		this.value = oth.getValue();
	}
	
	/**
	 * Returns a copy made by the copy constructor; both fields are copied by reference, and String
	 * is immutable, so the copies stay independent.
	 */
	@Override
	public TemplatePosition clone() throws CloneNotSupportedException {
		return new TemplatePosition(this);
	}
	
	public TemplatePositionType getType() {
		return type;
	}
	public void setType(TemplatePositionType type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	 
}
