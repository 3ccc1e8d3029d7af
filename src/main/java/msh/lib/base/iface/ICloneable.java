/*
 * Lets clone return the implementing type instead of Object.
 */
package msh.lib.base.iface;

/**
 * Typed clone.
 */
public interface ICloneable<T> {

	T clone() throws CloneNotSupportedException;
}
