/*
 * Root of the miscellaneous placeholders, holding the GUID, random and current-date children.
 */
package msh.app.lib.variables;

import msh.app.lib.variables.iface.AbstractVariable;

public class MiscVar extends AbstractVariable {
    public final static String PLACEHOLDER = "misc";

    public MiscVar() {
        super.add(new MiscGuidVar());
        super.add(new MiscRandomVar());
        super.add(new MiscDateVar());
    }

    @Override
    public String getName() {
        return PLACEHOLDER;
    }
}
