/*
 * Implements event creation on top of the inherited watcher and accessor. The event comes from the
 * watcher's reusable store, and a new one is passed to the accessor as soon as it is created.
 */
package ru.pelraro.accessevent;

import androidx.annotation.NonNull;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.EventCreator;
import ru.pelraro.ui.fragments.mailbox.AccessorComponentImpl;
import ru.pelraro.utils.Function;

public class ExtendedAccessorComponentImpl extends AccessorComponentImpl<AccessibilityErrorDelegateProvider> implements ExtendedAccessorComponent {

    public ExtendedAccessorComponentImpl(@NonNull Class<?> startingClass) {
        super(startingClass);
    }

    @Override
    public <T extends AccessibilityErrorDelegateProvider, C, E extends BaseAccessEvent<T, C>,
            F, P extends Serializable> E createAndDispatch(
            final T provider, Class<F> singletonId,
            final P params,
            final EventCreator<T, P, E> creator) {
        // The watcher receives the provider, singleton key, parameters and a factory function.
        // When the watcher calls the function, the creator builds the event, the accessor receives
        // it as both of its arguments, and the event is returned widened to Detachable.
        Detachable<AccessibilityErrorDelegateProvider> event = getWatcher().obtainReusable(provider, singletonId, params,
                new Function<P, Detachable<AccessibilityErrorDelegateProvider>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Detachable<AccessibilityErrorDelegateProvider> apply(P p) {
                E result = creator.create(provider, p);
                getAccessor().access(result, result);
                return (Detachable<AccessibilityErrorDelegateProvider>) (Detachable<?>) result;
            }
        });
        // The unchecked cast back to E holds only if anything the watcher returns for this key was
        // built by a creator producing E.
        @SuppressWarnings("unchecked")
        E result = (E) event;
        return result;
    }

    @Override
    public void dispatchEvent(BaseAccessEvent event) {
        getAccessor().access(event, event);
    }
}
