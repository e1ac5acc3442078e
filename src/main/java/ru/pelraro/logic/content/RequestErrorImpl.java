/*
 * Immutable RequestError that pairs a message string resource, an error key and a type; it is
 * built only through the static factories because the constructor is private.
 */
package ru.pelraro.logic.content;

import com.my.mail.R;

public class RequestErrorImpl implements RequestError {

    private final int messageResId;
    private final Type errorType;
    private final String errorKey;

    private RequestErrorImpl(int messageResId, String errorKey, Type errorType) {
        this.messageResId = messageResId;
        this.errorKey = errorKey;
        this.errorType = errorType;
    }

    public static RequestError timeout() {
        return new RequestErrorImpl(R.string.request_timed_out, "connection_timeout", Type.BASE);
    }

    public static RequestError attemptsExceeded() {
        // The only factory that gives ATTEMPTS_EXCEEDED. It shares the "request_error" key with
        // unableToComplete, so only the type or the message id tells the two apart.
        return new RequestErrorImpl(R.string.reg_err_network_limit_exceeded, "request_error", Type.ATTEMPTS_EXCEEDED);
    }

    /**
     * For any other message and key; the type is always BASE.
     */
    public static RequestError create(int messageResId, String errorKey) {
        return new RequestErrorImpl(messageResId, errorKey, Type.BASE);
    }

    public static RequestError unableToComplete() {
        return new RequestErrorImpl(R.string.unable_to_complete_request, "request_error", Type.BASE);
    }

    @Override
    public int getMessageResId() {
        return messageResId;
    }

    @Override
    public String getErrorKey() {
        return errorKey;
    }

    @Override
    public Type getType() {
        return errorType;
    }
}
