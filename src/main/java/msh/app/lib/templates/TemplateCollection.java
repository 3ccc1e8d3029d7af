/*
 * Ordered list of templates where putTemplate overwrites the entry with the same id in place or
 * else appends, keeping ids unique as long as entries arrive only through it. Lookups and removal
 * scan the whole list comparing ids with equals.
 */
package msh.app.lib.templates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Stream;

public class TemplateCollection implements Serializable {
    private static final long serialVersionUID = 1L;
    private final ArrayList<Template> collection = new ArrayList<>();

    /**
     * Returns the first match, or empty when none is found.
     */
    public Optional<Template> findById(String id) {
        return collection.stream().filter(t -> t.id().equals(id)).findFirst();
    }

    public void putTemplate(Template template) {
        for (int index = 0; index < collection.size(); index++) {
            if (collection.get(index).id().equals(template.id())) {
                collection.set(index, template);
                return;
            }
        }
        collection.add(template);
    }

    public void removeById(String id) {
        collection.removeIf(t -> t.id().equals(id));
    }

    public boolean isEmpty() {
        return collection.isEmpty();
    }

    public Stream<Template> stream() {
        return collection.stream();
    }

    public void clear() {
        collection.clear();
    }
}
