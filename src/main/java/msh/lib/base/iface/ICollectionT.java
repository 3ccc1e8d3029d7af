/*
 * Declares a serializable collection with index-based get, set, insert and remove, first and last
 * lookup, and an addAll that returns the collection.
 */
package msh.lib.base.iface;

import java.io.Serializable;
import java.util.Collection;
import java.util.stream.Stream;

public interface ICollectionT<T> extends Collection<T>, Serializable {
	T getAt(int index);

	T getFirst();
	T getLast();

	void removeAt(int index);
	void setAt(int index, T item);

	ICollectionT<T> addAll(ICollectionT<T> other);
	void add(int index, T item);
	Stream<T> stream();
}
