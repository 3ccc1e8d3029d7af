/*
 * A Supplier type that yields a message's content as a String on demand.
 */
package msh.app.lib.message;

import java.util.function.Supplier;

public interface MessageContentSupplier extends Supplier<String> {
}
