/*
 * Holds the settings for one snackbar (text, duration, optional action, a click listener on its
 * body, a lifecycle callback and a persistent flag), filled in by chained setters that each return
 * the same instance. SnackbarWrapper.show reads them through the getters to build and show a
 * Material Snackbar. equals and hashCode both use all seven fields, so two instances with the same
 * values and the same listener objects compare equal and hash alike.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.View;

import androidx.annotation.NonNull;

public class SnackbarParams {

    /**
     * Default is 1500 ms; -2 (set by setIndefinite) is the only value hasDuration treats as having
     * no duration.
     */
    private int duration = 1500;
    private String text;
    private String actionText;
    private View.OnClickListener actionListener;
    @NonNull
    private SnackbarHolder.SnackbarCallback callback = DoNothingSnackbarCallback.getInstance();
    private View.OnClickListener dismissListener;
    /**
     * Set only by makePersistent; no method clears it again.
     */
    private boolean persistent = false;

    public View.OnClickListener getActionListener() {
        return actionListener;
    }

    @NonNull
    public SnackbarHolder.SnackbarCallback getCallback() {
        return callback;
    }

    public int getDuration() {
        return duration;
    }

    public String getText() {
        return text;
    }

    public String getActionText() {
        return actionText;
    }

    public View.OnClickListener getDismissListener() {
        return dismissListener;
    }

    /**
     * Only -2 counts as missing; other negative values still report true.
     */
    public boolean hasDuration() {
        return duration != -2;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public SnackbarParams makePersistent() {
        persistent = true;
        return this;
    }

    public SnackbarParams setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SnackbarParams setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * SnackbarWrapper attaches the action only when actionText is non-empty, so a listener given
     * with null or "" text is never shown.
     */
    public SnackbarParams setAction(String actionText, View.OnClickListener actionListener) {
        this.actionText = actionText;
        this.actionListener = actionListener;
        return this;
    }

    public SnackbarParams setCallback(@NonNull SnackbarHolder.SnackbarCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Installed as the click listener on the whole snackbar view, not on the action button.
     */
    public SnackbarParams setDismissListener(View.OnClickListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * The value matches Snackbar.LENGTH_INDEFINITE, which SnackbarWrapper passes to Snackbar.make
     * unchanged.
     */
    public SnackbarParams setIndefinite() {
        this.duration = -2;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SnackbarParams that = (SnackbarParams) o;

        if (duration != that.duration)
            return false;
        if (persistent != that.persistent)
            return false;
        // Unlike the optional fields below, text is dereferenced directly, so text must be set
        // before comparing; hashCode has the same requirement.
        if (!text.equals(that.text))
            return false;
        if (actionText != null ? !actionText.equals(that.actionText) : that.actionText != null)
            return false;
        if (actionListener != null ? !actionListener.equals(that.actionListener) : that.actionListener != null)
            return false;
        if (!callback.equals(that.callback))
            return false;
        return dismissListener != null ? dismissListener.equals(that.dismissListener) : that.dismissListener == null;
    }

    @Override
    public int hashCode() {
        int result = duration;
        result = 31 * result + text.hashCode();
        result = 31 * result + (actionText != null ? actionText.hashCode() : 0);
        result = 31 * result + (actionListener != null ? actionListener.hashCode() : 0);
        result = 31 * result + callback.hashCode();
        result = 31 * result + (dismissListener != null ? dismissListener.hashCode() : 0);
        result = 31 * result + (persistent ? 1 : 0);
        return result;
    }

    /**
     * Singleton with empty callbacks. It does not override equals, so the default callbacks of two
     * params compare equal only because both hold this one instance.
     */
    public static class DoNothingSnackbarCallback implements SnackbarHolder.SnackbarCallback {

        private static final DoNothingSnackbarCallback INSTANCE = new DoNothingSnackbarCallback();

        private DoNothingSnackbarCallback() {
        }

        public static DoNothingSnackbarCallback getInstance() {
            return INSTANCE;
        }

        @Override
        public void onDismissed() {
        }

        @Override
        public void onShown() {
        }
    }

}
