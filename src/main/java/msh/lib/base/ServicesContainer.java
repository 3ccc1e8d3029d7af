/*
 * Registers service objects under class keys. A lookup tries the exact key first, then a stored
 * key whose interfaces, followed through the interfaces they extend, include the requested one.
 */
package msh.lib.base;

import java.util.HashMap;
import java.util.Map;

import msh.lib.base.iface.IServicesContainer;

/**
 * Helper class providing way to add classes to service container.
 */
public class ServicesContainer implements IServicesContainer {

	private Map<Class<?>, Object> map = new HashMap<>();

	/**
	 * Returns an untyped Object, so callers cast; put never checks that o is an instance of clazz.
	 */
	@Override
	public Object get(Class<?> target) {
		if (map.containsKey(target)) {
			Object object = map.get(target);
			return object;
		}
		for (var current : map.keySet()) {
			var result = recur(target, current);
			if (result) {
				return map.get(current);
			}
		}
		return null;
	}

	private boolean recur(Class<?> target, Class<?> current) {
		var interfaces = current.getInterfaces();
		for (var iface : interfaces) {
			if (target.equals(iface)) {
				return true;
			}
			var result = recur(target, iface);
			if (result) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void put(Class<?> clazz, Object o) {
		// Null services are ignored, leaving any earlier entry for clazz in place.
		if (o == null) {
			return;
		}
		if (map.containsKey(clazz)) {
			map.remove(clazz);
		}
		map.put(clazz, o);
	}

	public void remove(Class<?> clazz) {
		if (map.containsKey(clazz)) {
			map.remove(clazz);
		}
	}

}
