/*
 * Extends AccessorComponent with two ways to send access events. One obtains an event keyed by a
 * singleton class and parameters, building it with a creator when needed. The other dispatches an
 * event that already exists.
 */
package ru.pelraro.accessevent;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.EventCreator;
import ru.pelraro.ui.fragments.mailbox.AccessorComponent;

public interface ExtendedAccessorComponent extends AccessorComponent {

    <T extends AccessibilityErrorDelegateProvider, C, E extends BaseAccessEvent<T, C>,
            F, P extends Serializable>
    E createAndDispatch(final T provider,
                        Class<F> singletonId,
                        final P params, final EventCreator<T, P, E> creator);

    void dispatchEvent(BaseAccessEvent event);
}
