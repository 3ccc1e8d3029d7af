/*
 * Runs a supplier only when a condition holds and picks a fallback otherwise. when() evaluates the
 * BooleanSupplier at once and freezes the result in a Condition. then() runs the supplier only if
 * that result is true and wraps the outcome in a Branch. The Branch then yields either that value
 * or a fallback.
 */
package msh.lib.base.helpers;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Conditional {

    public static Condition when(BooleanSupplier condition) {
        return new Condition(condition.getAsBoolean());
    }

    public static class Condition {
        private final boolean result;

        private Condition(boolean result) {
            this.result = result;
        }

        public <T> Branch<T> then(TryCatch.ThrowingSupplier<T> supplier) {
            try {
                // When the result is false the supplier is never called. If it throws, the
                // exception is kept in a Branch whose result is false.
                return new Branch<>(result, result ? supplier.get() : null);
            } catch (Exception e) {
                return new Branch<>(false, null, e);
            }
        }
    }

    public static class Branch<T> {
        private final boolean result;
        private final T value;
        private final Exception error;

        private Branch(boolean result, T value) {
            this(result, value, null);
        }

        private Branch(boolean result, T value, Exception error) {
            this.result = result;
            this.value = value;
            this.error = error;
        }

        /**
         * Runs the handler only when the supplier threw. It returns the same Branch, so orElse or
         * orElseGet can follow in the same chain.
         */
        public Branch<T> onError(Consumer<Exception> errorHandler) {
            if (error != null) {
                errorHandler.accept(error);
            }
            return this;
        }

        public T orElseGet(Supplier<T> supplier) {
            // The supplier is called lazily, only when the condition was false or an error was
            // captured.
            return result && error == null ? value : supplier.get();
        }

        public T orElse(T defaultValue) {
            return result && error == null ? value : defaultValue;
        }
    }
}
