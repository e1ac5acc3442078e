/*
 * Result wrapper whose subclass is the outcome, so callers test it with instanceof. NOT_MODIFIED
 * counts as OK, SIMPLE_ERROR and ERROR_WITH_STATUS_CODE count as ERROR, and CANCELLED,
 * NOT_EXECUTED and NOT_COMPLETED are neither. The data is set once and may be null for every kind.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Outcome of a command, told apart by its class (OK, ERROR, CANCELLED ...), with optional data:
 * the result for OK, the cause or a message for the errors.
 */
public class CommandStatus<T> {

    private final T data;

    public CommandStatus() {
        this(null);
    }

    /**
     * The data is set only here and never changes afterwards.
     */
    public CommandStatus(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // Uses the runtime class, so new OK<>() prints OK{data=null}.
        return getClass().getSimpleName() + "{data=" + data + "}";
    }

    /**
     * The command succeeded; the data is its result, if it has one.
     */
    public static class OK<T> extends CommandStatus<T> {

        public OK() {
            super();
        }

        public OK(T data) {
            super(data);
        }
    }

    /**
     * Success that brought nothing new: the data on the server has not changed. It is an OK, so
     * checks for OK accept it.
     */
    public static class NOT_MODIFIED<T> extends OK<T> {

        public NOT_MODIFIED() {
            super();
        }

        public NOT_MODIFIED(T data) {
            super(data);
        }
    }

    /**
     * The command failed; the data, if any, tells why (an exception, a response, a code).
     */
    public static class ERROR<T> extends CommandStatus<T> {

        public ERROR() {
            super();
        }

        public ERROR(T data) {
            super(data);
        }

        /**
         * The exception becomes the data, whatever T is.
         */
        @SuppressWarnings("unchecked")
        public ERROR(Exception exception) {
            // The cast is erased, so the data holds the exception itself, whatever T is.
            super((T) exception);
        }
    }

    /**
     * Failure reported by the server with a status code (for example an HTTP code); the code is
     * the data.
     */
    public static class ERROR_WITH_STATUS_CODE extends ERROR<Integer> {

        public ERROR_WITH_STATUS_CODE(int statusCode) {
            // The int is boxed here, so the data is never null.
            super(Integer.valueOf(statusCode));
        }

        public Integer getStatusCode() {
            return getData();
        }

        public int getCode() {
            // Unboxes the data; new ERROR_WITH_STATUS_CODE(503).getCode() returns 503.
            return getData();
        }
    }

    /**
     * Failure with a message that can be shown to the user as it is; the message is the data.
     */
    public static class SIMPLE_ERROR<T> extends ERROR<T> {

        /**
         * Unlike the other kinds it has no empty constructor, so a message must always be passed,
         * though it may still be null.
         */
        public SIMPLE_ERROR(T message) {
            super(message);
        }
    }

    /**
     * The command was cancelled before it could finish.
     */
    public static class CANCELLED<T> extends CommandStatus<T> {

        public CANCELLED() {
            super();
        }

        public CANCELLED(T data) {
            super(data);
        }
    }

    /**
     * The command did not run its work, because there was nothing to do or a condition for it did
     * not hold.
     */
    public static class NOT_EXECUTED<T> extends CommandStatus<T> {

        public NOT_EXECUTED() {
            super();
        }

        public NOT_EXECUTED(T data) {
            super(data);
        }
    }

    /**
     * The command started its work but stopped before completing it.
     */
    public static class NOT_COMPLETED<T> extends CommandStatus<T> {

        public NOT_COMPLETED() {
            super();
        }

        public NOT_COMPLETED(T data) {
            super(data);
        }
    }
}
