/*
 * A supplier of identifying bytes; a null result tells the generator to move on to the next
 * supplier.
 */
package msh.app.license.lib.id.supplier;

import java.util.function.Supplier;

public interface TokenSupplier extends Supplier<byte[]> {
}
