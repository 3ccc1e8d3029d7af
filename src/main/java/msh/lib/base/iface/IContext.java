/*
 * Declares a registry of objects keyed by class, with a casting lookup.
 */
package msh.lib.base.iface;

public interface IContext {

	<T> T get(final Class<T> clazz);

	default <T> T getAs(final Class<T> clazz) {
		return clazz.cast(get(clazz));
	}

	void put(Class<?> clazz, Object obj);
}
