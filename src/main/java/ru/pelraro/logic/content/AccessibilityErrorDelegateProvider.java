package ru.pelraro.logic.content;

import androidx.annotation.Nullable;

/**
 * Supplies the current error delegate, or null when there is none.
 */
public interface AccessibilityErrorDelegateProvider {

    @Nullable
    AccessibilityErrorDelegate getErrorDelegate();
}
