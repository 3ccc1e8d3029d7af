package msh.lib.base.dispatcher.iface;

/**
 * Marker for anything sent through the dispatchers.
 */
public interface IDispatchCmd {
}
