package msh.lib.base.dispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

import msh.lib.base.dispatcher.iface.ICmdHandler;

/**
 * Handlers keyed by the class of the argument they take. An argument goes to the handler
 * registered for its class, one of its superclasses or any interface it implements.
 */
public class MultiCommands<T> {

	private final Map<Class<?>, ICmdHandler<T>> handlers = new LinkedHashMap<>();

	public void add(Class<?> clazz, ICmdHandler<T> handler) {
		handlers.put(clazz, handler);
	}

	/**
	 * Returns the handler's answer, or false when no handler takes the argument.
	 */
	public boolean invokeWithReturn(T arg) {
		if (arg == null) {
			return false;
		}
		ICmdHandler<T> handler = find(arg.getClass());
		return handler != null && handler.invoke(arg);
	}

	private ICmdHandler<T> find(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		ICmdHandler<T> handler = handlers.get(clazz);
		if (handler != null) {
			return handler;
		}
		for (Class<?> iface : clazz.getInterfaces()) {
			handler = find(iface);
			if (handler != null) {
				return handler;
			}
		}
		return find(clazz.getSuperclass());
	}
}
