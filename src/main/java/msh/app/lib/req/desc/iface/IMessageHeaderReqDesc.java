/*
 * Describes a header condition by header name, value, condition type and pattern kind; unlike the
 * size and attachment descriptors, it also has setters, so its fields can be changed in place.
 */
package msh.app.lib.req.desc.iface;

import msh.app.lib.HeaderConditionType;
import msh.lib.base.SearchPatternType;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition on a header's presence or value.
 */
public interface IMessageHeaderReqDesc extends IReqDesc {

    String getName();

    void setName(String name);

    String getValue();

    void setValue(String value);

    HeaderConditionType getType();

    void setType(HeaderConditionType type);

    SearchPatternType getSearchPattern();

    void setSearchPattern(SearchPatternType pattern);
}
