package msh.lib.base.dispatcher.iface;

/**
 * Handles one kind of argument and tells whether it did.
 */
public interface ICmdHandler<T> {

	boolean invoke(T arg);
}
