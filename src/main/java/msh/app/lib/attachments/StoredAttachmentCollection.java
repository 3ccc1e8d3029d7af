/*
 * Holds attachments in insertion order, keyed by id: lookup returns the first id match, removal
 * drops every match, and stream and clear expose or empty the backing list.
 */
package msh.app.lib.attachments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Stream;

public class StoredAttachmentCollection implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<StoredAttachment> collection;

	public StoredAttachmentCollection() {
		collection = new ArrayList<>();
	}

	public Optional<StoredAttachment> findById(String id) {
		return collection.stream()
				.filter(a -> a.id().equals(id))
				.findFirst();
	}

	/**
	 * Replaces an entry with an equal id at the same position, which keeps the order; otherwise it
	 * appends, so adding through here never duplicates an id.
	 */
	public void putAttachment(StoredAttachment attachment) {
		for (var i = 0; i < collection.size(); i++) {
			if (collection.get(i).id().equals(attachment.id())) {
				collection.set(i, attachment);
				return;
			}
		}
		collection.add(attachment);
	}

	public void removeById(String id) {
		collection.removeIf(a -> a.id().equals(id));
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	public Stream<StoredAttachment> stream() {
		return collection.stream();
	}

	public void clear() {
		collection.clear();
	}
}
