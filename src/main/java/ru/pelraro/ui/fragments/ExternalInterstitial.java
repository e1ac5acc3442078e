/*
 * Holds the state that interstitial ad wrappers share: a context, the Interstitial description, an
 * optional load listener and a cancelled flag. Subclasses drive one provider's ad and report back
 * through the listener. Before each listener call they check isCancelled, so the host hears
 * nothing once cancel() has run. AdLocationEvaluator turns an interstitial's location type into
 * the adLocation value that the subclasses put in their analytics events.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;

import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.adapter.InterstitialsBinder;
import ru.pelraro.ui.fragments.mailbox.OnInterstitialLoadListener;

public abstract class ExternalInterstitial implements InterstitialsBinder {

    @Nullable
    private final OnInterstitialLoadListener listener;
    @NotNull
    private final Context context;
    @NotNull
    private final Interstitial interstitial;
    /**
     * Set to true by cancel() through setCancelled. Subclass callbacks read this flag before
     * notifying the listener, and subclass cancel() overrides read it to decide whether to release
     * their ad.
     */
    private boolean cancelled;

    public ExternalInterstitial(@NotNull Context context, @NotNull Interstitial interstitial,
                                @Nullable OnInterstitialLoadListener listener) {
        this.listener = listener;
        this.context = context;
        this.interstitial = interstitial;
    }

    @NotNull
    public Context getContext() {
        return context;
    }

    @NotNull
    public Interstitial getInterstitial() {
        return interstitial;
    }

    @Nullable
    public OnInterstitialLoadListener getListener() {
        return listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Here cancel() only marks the ad cancelled; subclasses call it last so their own cleanup sees
     * the flag before it changes.
     */
    @Override
    public void cancel() {
        setCancelled(true);
    }

    /**
     * Fires the listener's closed callback only while not cancelled, so a cancelled ad never
     * reports back.
     */
    protected void notifyDismissed() {
        OnInterstitialLoadListener listener = getListener();
        if (listener != null && !isCancelled()) {
            listener.onInterstitialClosed();
        }
    }

    public static class AdLocationEvaluator implements LogEvaluator<Interstitial> {

        @Override
        public String format(Interstitial value) {
            AdLocation.Type type = value.getLocation().getType();
            // A location whose type is null is logged as "unknown" instead of an enum name.
            return type != null ? type.name() : "unknown";
        }

        public boolean isAdLocationEnabled() {
            // This always returns false. Callers use it as their skip-logging flag, so it never
            // suppresses an event.
            return false;
        }
    }
}
