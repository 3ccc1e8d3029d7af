/*
 * Wraps checked-exception-throwing suppliers. withDefault returns the fallback whenever the
 * supplier throws or yields null.
 */
package msh.lib.base.helpers;

import java.util.Objects;

import lombok.experimental.UtilityClass;

@UtilityClass
public class TryCatch {

    @FunctionalInterface
    public interface ThrowingSupplier<T> {
        T get() throws Exception;
    }

    public static <T> T withDefault(ThrowingSupplier<T> supplier, T defaultValue) {
        try {
            T value = supplier.get();
            return Objects.nonNull(value) ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
