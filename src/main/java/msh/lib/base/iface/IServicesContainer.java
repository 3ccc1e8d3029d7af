package msh.lib.base.iface;

/**
 * Registry of services keyed by class.
 */
public interface IServicesContainer {

	Object get(Class<?> clazz);

	void put(Class<?> clazz, Object obj);
}
