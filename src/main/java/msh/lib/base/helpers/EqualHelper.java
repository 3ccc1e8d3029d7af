package msh.lib.base.helpers;

/**
 * Helper class for equality comparison of primitive types, strings and objects.
 */
public class EqualHelper {

    /**
     * Checks that two boolean values are equal.
     *
     * @param lhs the left-hand side boolean to compare.
     * @param rhs the right-hand side boolean to compare.
     * @return true, if two values are equal. Otherwise false.
     */
    public static boolean equals(boolean lhs, boolean rhs) {
        return lhs == rhs;
    }

    /**
     * Checks that two char values are equal.
     *
     * @param lhs the left-hand side char to compare.
     * @param rhs the right-hand side char to compare.
     * @return true, if two values are equal. Otherwise false.
     */
    public static boolean equals(char lhs, char rhs) {
        return lhs == rhs;
    }

    /**
     * Checks that two long values are equal.
     *
     * @param lhs the left-hand side long to compare.
     * @param rhs the right-hand side long to compare.
     * @return true, if two values are equal. Otherwise false.
     */
    public static boolean equals(long lhs, long rhs) {
        return lhs == rhs;
    }

    /**
     * Checks that two float values are equal.
     *
     * @param lhs the left-hand side float to compare.
     * @param rhs the right-hand side float to compare.
     * @return true, if two values are equal. Otherwise false.
     */
    public static boolean equals(float lhs, float rhs) {
        // Bit comparison makes NaN equal to NaN and treats 0.0f and -0.0f as different, unlike ==.
        return Float.floatToIntBits(lhs) == Float.floatToIntBits(rhs);
    }

    /**
     * Checks that two double values are equal.
     *
     * @param lhs the left-hand side double to compare.
     * @param rhs the right-hand side double to compare.
     * @return true, if two values are equal. Otherwise false.
     */
    public static boolean equals(double lhs, double rhs) {
        // Same bit-level rule as the float overload: NaN equals NaN, 0.0 differs from -0.0.
        return Double.doubleToLongBits(lhs) == Double.doubleToLongBits(rhs);
    }

    /**
     * Checks that two string values are equal, ignoring case.
     *
     * @param lhs the left-hand side string to compare.
     * @param rhs the right-hand side string to compare.
     * @return true, if two values are equal ignoring case. False if they differ
     *         or if either is null.
     */
    public static boolean equals(String lhs, String rhs) {
        // Two null strings compare unequal here, unlike the Object overload, which treats two
        // nulls as equal.
        return StringHelper.equalsIgnoreCase(lhs, rhs);
    }

    /**
     * Checks that two object values are equal.
     *
     * @param lhs the left-hand side object to compare.
     * @param rhs the right-hand side object to compare.
     * @return true, if two values are equal. Otherwise false.
     */
    public static boolean equals(Object lhs, Object rhs) {
        // Two nulls are equal. A null lhs against a non-null rhs is unequal without calling
        // equals.
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }
}
