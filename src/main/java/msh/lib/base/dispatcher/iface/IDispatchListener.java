package msh.lib.base.dispatcher.iface;

/**
 * Receives the commands a dispatcher sends.
 */
public interface IDispatchListener {

	void invoke(IDispatchCmd cmd) throws Exception;
}
