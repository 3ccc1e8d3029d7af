/*
 * Describes an action that adds one header, holding its name and value. clone goes through the
 * copy constructor, which reads both fields through the getters. getDisplayValue renders the pair
 * as name, colon, value.
 */
package msh.app.lib.action.desc;

import msh.app.lib.req.iface.IDescDisplayable;
import msh.lib.base.iface.IContext;

public class HeaderAddActionDesc extends ActionDescAdapter implements IDescDisplayable {

    /**
     * Leaves name and value null, so getDisplayValue would print null: null.
     */
    public HeaderAddActionDesc() {
    }

    public HeaderAddActionDesc(String hname, String hvalue) {
        this.name = hname;
        this.value = hvalue;
    }
    
    public HeaderAddActionDesc(HeaderAddActionDesc o) {
       this.name = o.getHeaderName();
       this.value = o.getHeaderValue();
    }

    @Override
    public String getActionName() {
        return "Add Header";
    }

    public String getHeaderName() {
        return this.name;
    }
    
    public void setHeaderName(String name) {
        this.name = name;
    }
    
   
    public String getHeaderValue() {
        return this.value;
    }
    
    public void setHeaderValue(String value) {
        this.value = value;
    }
    
    @Override
    public HeaderAddActionDesc clone() throws CloneNotSupportedException {
        return new HeaderAddActionDesc(this);
    }

    /**
     * serial version uid
     */
    private static final long serialVersionUID = 8212529930673377293L;
    private String value; 
    private String name;

    @Override
    public String getDisplayName() {
        return this.getActionName();
    }

    @Override
    public String getDisplayValue(IContext context) {
        // With name X-Tag and value on, the result is X-Tag: on.
        return String.format("%s: %s", this.name, this.value);   
    }

}
