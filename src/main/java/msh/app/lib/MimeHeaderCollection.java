/*
 * An ArrayList of MIME headers that adds lookup, removal and replacement by name. Name matching
 * ignores case throughout.
 */
package msh.app.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NoArgsConstructor;

import msh.lib.base.helpers.StringHelper;

@NoArgsConstructor
public class MimeHeaderCollection extends ArrayList<MimeHeader> {
  private static final long serialVersionUID = 7086692555454382445L;

  public MimeHeaderCollection(List<MimeHeader> headers) {
    super(headers);
  }

  public static MimeHeaderCollection of(MimeHeader... headers) {
    final MimeHeaderCollection collection = new MimeHeaderCollection();
    Collections.addAll(collection, headers);
    return collection;
  }

  /**
   * Returns the first matching header, or null; later headers with the same name are not returned.
   */
  public MimeHeader getHeader(String name) {
    return stream()
        .filter(header -> header.getName().equalsIgnoreCase(name))
        .findFirst()
        .orElse(null);
  }

  /**
   * Matches on the enum's toString, whereas getHeaders below matches on its getValue.
   */
  public MimeHeader getHeader(Header header) {
    return getHeader(header.toString());
  }

  /**
   * Returns every header with that name in list order, as an unmodifiable list that is empty when
   * none match.
   */
  public List<MimeHeader> getHeaders(Header header) {
    return stream()
        .filter(head -> StringHelper.equalsIgnoreCase(head.getName(), header.getValue()))
        .toList();
  }

  public void removeByName(final String name) {
    this.removeIf(header -> header.getName().equalsIgnoreCase(name));
  }

  /**
   * Replaces all headers with the given name by a single one with the new value.
   */
  public void setHeaderValue(final String name, final String newValue) {
    // The new header is added at the end of the list, not where the removed headers were.
    this.removeByName(name);
    this.add(MimeHeader.of(name, newValue));
  }
}
