/*
 * Declares a single boolean check over a context and path, given a count, comparison type and
 * interval unit.
 */
package msh.app.lib.protector.iface;

import msh.app.lib.ComparisonType;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IContext;

public interface IVariablesCounter
{
    boolean match(IContext context, String path, int count, ComparisonType comparisonType, IntervalUnitType intervalUnitType);
}
