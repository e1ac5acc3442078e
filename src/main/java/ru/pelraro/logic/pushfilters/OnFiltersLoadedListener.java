/*
 * Bridges DataManager filter loading calls to a subscriber held only through a weak reference, so
 * a pending load does not keep the subscriber alive. Results reach the subscriber only while it is
 * still reachable and unsubscribe has not been called; otherwise the call is dropped without
 * delivery.
 */
package ru.pelraro.logic.pushfilters;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import ru.pelraro.logic.content.DataManager;

public class OnFiltersLoadedListener implements DataManager.Callback<DataManager.LoadFiltersListener> {
    private final WeakReference<Subscriber> mSubscriberRef;

    public OnFiltersLoadedListener(Subscriber subscriber) {
        mSubscriberRef = new WeakReference<>(subscriber);
    }

    public void unsubscribe() {
        // Clearing the reference makes every later handle call a no-op.
        mSubscriberRef.clear();
    }

    @Override
    public void handle(DataManager.Call<DataManager.LoadFiltersListener> call) {
        Subscriber subscriber = mSubscriberRef.get();
        if (subscriber != null) {
            // The handler built here holds the subscriber strongly, but only for the delivery of
            // this call.
            call.deliver(getCallHandler(subscriber));
        }
    }

    /**
     * Protected so subclasses can replace how success and failure are passed on; the default maps
     * them directly to the two Subscriber methods.
     */
    protected DataManager.LoadFiltersListener getCallHandler(@NonNull final Subscriber subscriber) {
        return new DataManager.LoadFiltersListener() {
            @Override
            public void onSuccess(FilterAccessor accessor) {
                subscriber.onFiltersLoaded(accessor);
            }

            @Override
            public void onError() {
                subscriber.onFiltersLoadingFailed();
            }
        };
    }

    public interface Subscriber {
        void onFiltersLoaded(FilterAccessor accessor);
        void onFiltersLoadingFailed();
    }

}
