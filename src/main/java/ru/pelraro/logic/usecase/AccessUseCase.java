package ru.pelraro.logic.usecase;

import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.UseCaseAccessor;

/**
 * Base of use cases whose loads run under the access checks of the event that created them: a
 * failed check is reported through that event rather than to the use case.
 */
public abstract class AccessUseCase {

    private final UseCaseAccessor accessor;

    protected AccessUseCase(UseCaseAccessor accessor) {
        this.accessor = accessor;
    }

    protected void runAccessibilityAction(AccessibilityAction action) {
        accessor.access(action);
    }
}
