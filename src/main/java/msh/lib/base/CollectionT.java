/*
 * Keeps elements of a cloneable type in an array list in insertion order. Bad input is handled
 * quietly: null elements are not stored, out-of-range reads give null, and out-of-range writes or
 * removals do nothing. Copying goes element by element through each element's clone, so a copy
 * shares no element with its source.
 */
package msh.lib.base;

import java.io.Serial;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import msh.lib.base.iface.ICloneable;
import msh.lib.base.iface.ICollectionT;

/**
 * Typed collection implementation wrapping a list.
 *
 * @param <T> the type of elements
 */
public class CollectionT<T extends ICloneable<T>> extends AbstractCollection<T> implements ICloneable<ICollectionT<T>>, ICollectionT<T> {

	@Serial
	private static final long serialVersionUID = 7232718505591459610L;
	private final List<T> collection = new ArrayList<>();

	/**
	 * Instantiates a new Collection t.
	 */
	public CollectionT() {}

	/**
	 * Instantiates a new Collection t.
	 *
	 * @param oth the oth
	 * @throws CloneNotSupportedException the clone not supported exception
	 */
	public CollectionT(ICollectionT<T> oth) throws CloneNotSupportedException {
		// A null source leaves the new collection empty instead of throwing.
		if (oth == null) {
			return;
		}
		for (T elem : oth) {
			collection.add(elem.clone());
		}
	}

	@Override
	public ICollectionT<T> clone() throws CloneNotSupportedException {
		return new CollectionT<>(this);
	}

	@Override
	public Iterator<T> iterator() {
		return collection.iterator();
	}

	@Override
	public ICollectionT<T> addAll(ICollectionT<T> other) {
		// Elements of other are added as the same references, not clones, so changes to them show
		// in both collections.
		collection.addAll(other);
		return this;
	}

	@Override
	public int size() {
		return collection.size();
	}

	@Override
	public boolean remove(Object o) {
		if (o == null) {
			return false;
		}
		// Removes only the first element equal to o.
		return collection.remove(o);
	}

	@Override
	public boolean add(T elem) {
		if (elem == null) {
			return false;
		}
		return collection.add(elem);
	}

	@Override
	public void add(int index, T val) {
		if (val == null) {
			return;
		}
		collection.add(index, val);
	}

	@Override
	public T getAt(int index) {
		// Returns null for any index outside 0 to size minus 1, so index 3 in a three-element
		// collection gives null.
		if (index >= 0 && index < collection.size()) {
			return collection.get(index);
		}
		return null;
	}

	@Override
	public void clear() {
		collection.clear();
	}

	@Override
	public void removeAt(int index) {
		if (index < 0 || index >= collection.size()) {
			return;
		}
		collection.remove(index);
	}

	@Override
	public void setAt(int index, T elem) {
		if (index < 0 || index >= collection.size()) {
			return;
		}
		if (elem == null) {
			return;
		}
		collection.set(index, elem);
	}

	@Override
	public T getFirst() {
		if (this.size() == 0) {
			return null;
		}
		return this.getAt(0);
	}

	@Override
	public T getLast() {
		if (this.size() == 0) {
			return null;
		}
		return this.getAt(this.size() - 1);
	}

	@Override
	public Stream<T> stream() {
		return collection.stream();
	}

}
