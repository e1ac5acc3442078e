/*
 * Combines the callback, action, error-delegate and detachable roles into one type.
 */
package ru.pelraro.logic.content;

public interface AccessEvent<T> extends AccessCallBack, AccessibilityAction,
        AccessibilityErrorDelegate, Detachable<T> {
}
