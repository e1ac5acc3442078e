/*
 * Base for access events owned by an EventOwner. It adds an onAttached hook that runs right after
 * the superclass attach step, and when the event completes it detaches itself from its owner's
 * accessor component.
 */
package ru.pelraro.logic.event;

import ru.pelraro.accessevent.EventOwner;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;

public abstract class BasePresenterEvent<T, C> extends BaseAccessEvent<EventOwner<T>, C> {

    private static final long serialVersionUID = -2798813542424098719L;

    public BasePresenterEvent(EventOwner<T> listener) {
        super(listener);
    }

    @Override
    public void onAttach(EventOwner<T> owner) {
        super.onAttach(owner);
        onAttached(owner);
    }

    protected void onAttached(EventOwner<T> owner) {
    }

    @Override
    public void onEventComplete() {
        EventOwner<T> owner = getOwner();
        // With no owner at completion, nothing is detached.
        if (owner != null) {
            //just remove this event
            owner.getAccessorComponent().detach((Detachable) this);
        }
    }

}
