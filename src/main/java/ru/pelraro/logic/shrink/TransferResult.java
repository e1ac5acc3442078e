/*
 * Outcome of a transfer: Ok on success, or Failed holding the exception that stopped it; isOk
 * tells them apart by type.
 */
package ru.pelraro.logic.shrink;

public abstract class TransferResult {

    public static boolean isOk(TransferResult result) {
        // Null and any subclass other than Ok count as not ok.
        return result instanceof Ok;
    }

    public static class Ok extends TransferResult {
    }

    public static class Failed extends TransferResult {

        private final Exception e;

        public Failed(Exception e) {
            this.e = e;
        }

        public Exception getException() {
            return e;
        }

        @Override
        public String toString() {
            return e.toString();
        }
    }
}
