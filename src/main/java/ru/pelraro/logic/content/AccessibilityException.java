/*
 * A checked exception with the four standard constructors of Exception, so callers must catch or
 * declare it.
 */
package ru.pelraro.logic.content;

/**
 * Raised by an access check when the requested data may not be touched now: no valid account, a
 * locked PIN, a restricted folder, a missing permission and so on. The subclasses tell which check
 * failed, so the accessor can ask the owner to resolve it and retry.
 */
public class AccessibilityException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -2457832615079386724L;

    public AccessibilityException() {
        super();
    }

    public AccessibilityException(String detailMessage) {
        super(detailMessage);
    }

    public AccessibilityException(Throwable throwable) {
        super(throwable);
    }

    public AccessibilityException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
