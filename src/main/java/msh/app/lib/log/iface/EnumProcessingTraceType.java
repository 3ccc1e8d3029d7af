/*
 * Kinds of trace entries; the renderer prints each constant's lowercase name as is.
 */
package msh.app.lib.log.iface;

public enum EnumProcessingTraceType {
	info, warning, exception, trace;
}
