/*
 * A plain ArrayList of MTA macros that adds no behaviour of its own.
 */
package msh.app.lib;

import java.util.ArrayList;

public class MtaMacroCollection extends ArrayList<MtaMacro> {
}
