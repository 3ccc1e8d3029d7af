/*
 * Holds an ordered collection of requirement descriptors together with an ANY/ALL condition state,
 * which defaults to ALL. Both copy constructors call clone on each element, and clone() goes
 * through the collection constructor so that the state is carried over.
 */
package msh.app.lib.req;

import java.util.List;

import msh.app.lib.AnyOrAllType;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.req.iface.IReqDescCollection;
import msh.lib.base.CollectionT;

public class ReqDescCollection extends CollectionT<IReqDesc> implements IReqDescCollection {
    
    private static final long serialVersionUID = 3016118977516704403L;
    
    private AnyOrAllType state = AnyOrAllType.ALL;

    public ReqDescCollection() {}
    
    public ReqDescCollection(AnyOrAllType val) {
        state = val;
    }

    /**
     * Keeps the default ALL state. A CloneNotSupportedException from any element propagates and
     * aborts the copy.
     */
    public ReqDescCollection(List<IReqDesc> list) throws CloneNotSupportedException {
        for (IReqDesc req : list)
            add(req.clone());
    }
    
    @Override
    public IReqDescCollection clone() throws CloneNotSupportedException {
        return new ReqDescCollection(this);
    }

    /**
     * Copies the state after the elements. A null col throws NullPointerException when the loop
     * starts.
     */
    public ReqDescCollection(IReqDescCollection col) throws CloneNotSupportedException {
        for (IReqDesc req : col)
            add(req.clone());
        this.state = col.getConditionState();
    }
    
    @Override
    public AnyOrAllType getConditionState() {
        return this.state;
    }
    
    public void setConditionState(AnyOrAllType val) {
        this.state = val;
    }

}
