/*
 * Holds a limit value, how a count is compared to it, and its time window.
 */
package msh.app.lib.protector;

import msh.app.lib.ComparisonType;
import msh.lib.base.IntervalUnitType;

public record Threshold(int value, ComparisonType comparisonType, int count, IntervalUnitType intervalUnitType) {
}
