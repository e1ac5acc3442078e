/*
 * Access event owned by a presenter that detaches itself from the presenter's accessor component
 * once it ends: after handle(), whether it returns or throws, and on cancellation.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Detachable;

public abstract class PresenterAccessEvent<T extends AccessPresenter, C> extends BaseAccessEvent<T, C> {
    private static final long serialVersionUID = -2798813542424098719L;

    public PresenterAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onEventComplete() {
        final AccessPresenter presenter = getOwner();
        // With no owner there is no component to detach from, so nothing is done.
        if (presenter == null) {
            return;
        }
        // The cast assumes the concrete subclass implements Detachable; any other subclass throws
        // ClassCastException here.
        presenter.getAccessorComponent().detachLegacy((Detachable) this);
    }

    @Override

    public void handle(DataManager.Call<C> callback) {
        try {
            super.handle(callback);
        } finally {
            onEventComplete();
        }
    }

    @Override
    public boolean onCancelled() {
        onEventComplete();
        return true;
    }
}
