/*
 * Converts disclaimer placement between two constants and lowercase text; parsing ignores case,
 * and any text other than "top" yields BOTTOM.
 */
package msh.app.lib;

public enum DisclaimerPositionType {
    BOTTOM,
    TOP;

    public static DisclaimerPositionType fromString(String input) {
        if (input.equalsIgnoreCase(TOP.toString())) {
            return DisclaimerPositionType.TOP;
        }
        return DisclaimerPositionType.BOTTOM;
    }

    @Override
    public String toString() {
        return switch(this) {
            case BOTTOM -> "bottom";
            case TOP -> "top";
            default -> "bottom";
        };
    }
}
