/*
 * A single entry point, access, takes the action to run.
 */
package ru.pelraro.logic.content;

/**
 * Runs a use case's work under the access checks and reports a failed check through the holder
 * the use case was created with.
 */
public interface UseCaseAccessor {

    void access(AccessibilityAction action);
}
