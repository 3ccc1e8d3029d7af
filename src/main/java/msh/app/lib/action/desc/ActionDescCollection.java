/*
 * Holds action descriptions. The copy constructor and clone both make a deep copy by cloning every
 * element in iteration order.
 */
package msh.app.lib.action.desc;

import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.action.iface.IActionDescCollection;
import msh.lib.base.CollectionT;

public class ActionDescCollection extends CollectionT<IActionDesc> implements IActionDescCollection {

    private static final long serialVersionUID = -6538236422364133507L;

    public ActionDescCollection() {
    }

    public ActionDescCollection(IActionDescCollection oth) throws CloneNotSupportedException {
        super();

        for (IActionDesc action : oth) {
            // An element that keeps ActionDescAdapter's clone throws CloneNotSupportedException,
            // and the copy is abandoned.
            add((IActionDesc) action.clone());
        }
    }

    @Override
    public IActionDescCollection clone() throws CloneNotSupportedException {
        return new ActionDescCollection(this);
    }
}
