/*
 * Resolves a colon-separated placeholder path by handing it to the first child variable whose name
 * matches one of its segments. Children are kept in insertion order, so the first matching child
 * wins. Subclasses register children through the add methods before proceed is called.
 */
package msh.app.lib.variables.iface;

import java.util.ArrayList;
import java.util.List;

import msh.app.lib.Message;
import msh.app.lib.templates.ContentFormatType;
import msh.lib.base.helpers.RegexHelper;

public abstract class AbstractVariable implements IVariable {

    private ArrayList<IVariable> variables;

    public AbstractVariable() {
        this.variables = new ArrayList<>();
    }

    public void add(IVariable var) {
        this.variables.add(var);
    }

    public void add(List<IVariable> variables) {
        this.variables.addAll(variables);
    }

    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        // Segments are tried left to right, so "a:b" is handled by the child matching "b" only
        // when no child matches "a".
        var split = var.split("\\:");
        for (int index = 0; index < split.length; index++) {
            var s = split[index];
            for (var variable : this.variables) {
                if (!RegexHelper.match(s, variable.getName())) {
                    continue;
                }

                // Only a leading "segment:" is removed, so for "mail:x" the child receives "x",
                // while a last segment such as "mail" leaves the string unchanged.
                var val = var.replaceAll(String.format("^%s:", s), "");
                return variable.proceed(message, format, val);
            }
        }

        // Reached when no segment matches any child, including when no children were added.
        return "";
    }
}
