/*
 * A single method; failure is signalled only by the exception.
 */
package ru.pelraro.logic.content;

/**
 * One access check; it returns quietly when access is allowed and throws otherwise.
 */
public interface Accessibility {

    void check() throws AccessibilityException;
}
