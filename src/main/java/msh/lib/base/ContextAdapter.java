/*
 * Maps a class key to one context object. A lookup tries the exact key first, then any stored key
 * whose class implements the requested interface.
 */
package msh.lib.base;

import java.util.HashMap;
import java.util.Map;

import msh.lib.base.iface.IContext;

/**
 * Adapter holding context objects keyed by class.
 */
public class ContextAdapter implements IContext {

	private final Map<Class<?>, Object> map = new HashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> target) {
		if (map.containsKey(target)) {
			return (T) map.get(target);
		}
		// Key order in a hash map is unspecified, so if several keys implement target, which
		// object is returned is not fixed.
		for (var current : map.keySet()) {
			var result = recur(target, current);
			if (result) {
				return (T) map.get(current);
			}
		}
		return null;
	}

	private boolean recur(Class<?> target, Class<?> current) {
		// Only interfaces are walked, including those they extend; a superclass of current and its
		// interfaces are not examined.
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
