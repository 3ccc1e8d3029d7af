/*
 * Static helpers that convert a size in a given unit to bytes and compare two longs by a
 * ComparisonType.
 */
package msh.app.lib.helpers;

import msh.app.lib.ComparisonType;
import msh.app.lib.SizeUnit;

public class CommonHelper {
    /**
     * Multiplies by powers of 1024; for example, 2 MB gives 2097152. Other units return the input
     * unchanged, and very large values overflow silently.
     */
    public static long recalculateBytes(long bytes, SizeUnit ut){
        switch (ut) {
            case KB -> bytes = bytes * 1024;
            case MB -> bytes = bytes * 1024 * 1024;
            case GB -> bytes = bytes * 1024 * 1024 * 1024;
        }
        return bytes;
    }
    public static boolean checkLhsAndRhsByComparisonType(long lhs, long rhs, ComparisonType ct){
        return switch (ct) {
            case EQ -> (lhs == rhs);
            case NE -> (lhs != rhs);
            case GE -> (lhs >= rhs);
            case GT -> (lhs > rhs);
            case LE -> (lhs <= rhs);
            case LT -> (lhs < rhs);
        };
    }
}
