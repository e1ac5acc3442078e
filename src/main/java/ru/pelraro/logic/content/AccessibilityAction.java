/*
 * One method that does the guarded work and lets AccessibilityException propagate to its caller
 * instead of handling it.
 */
package ru.pelraro.logic.content;

/**
 * The work to run under access checks. The holder is passed on to the data manager, which throws
 * AccessibilityException when a check fails; the accessor then reports the failure through it.
 */
public interface AccessibilityAction {

    void access(AccessCallBackHolder holder) throws AccessibilityException;
}
