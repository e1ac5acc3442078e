/*
 * Shows a short message to the user as a snackbar or a toast. A reporter holds the application
 * context and its activity lifecycle handler and passes them to the builders it creates. A builder
 * collects the message, duration, snackbar holder and flags. show() tries an explicit snackbar
 * holder first, then the visible activity if that activity is a SnackbarHolder, and otherwise
 * falls back to a toast. The default methods of Builder forward to the core setters or return the
 * builder unchanged. Period maps each duration to a toast length and to a snackbar delay read from
 * default shared preferences.
 */
package ru.pelraro.util.reporter;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.utils.lifecycle.ActivityLifecycleHandler;

public abstract class BaseAppReporter<T extends BaseAppReporter.Builder<T>> {

    private final Context context;
    private final ActivityLifecycleHandler lifecycleHandler;

    public BaseAppReporter(@NonNull Context context) {
        this.context = context;
        // The context must be the MailApplication instance; for any other context this cast
        // throws.
        lifecycleHandler = ((MailApplication) context).getLifecycleHandler();
    }

    public ActivityLifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Subclasses choose the builder type. T ties every setter's return value to that type, so
     * chained calls keep subclass methods such as withoutSound.
     */
    public abstract T createBuilder();

    public interface Builder<T extends Builder<T>> {
        T withSnackbarHolder(SnackbarHolder holder);

        T withMessage(String message);

        T withMessageResId(int messageLabel);

        T withPeriod(Period period);

        void show();

        T alwaysToast();

        T silently();

        T withLongPeriod();

        /*
         * Callers also use the calls above in the following other forms.
         */

        default T setMessage(String message) {
            return withMessage(message);
        }

        default T withText(String message) {
            return withMessage(message);
        }

        default T message(String message) {
            return withMessage(message);
        }

        default T withMessage(int messageResId) {
            return withMessageResId(messageResId);
        }

        default T setMessage(int messageResId) {
            return withMessageResId(messageResId);
        }

        default T setMessageRes(int messageResId) {
            return withMessageResId(messageResId);
        }

        default T withMessageRes(int messageResId) {
            return withMessageResId(messageResId);
        }

        default T withText(int messageResId) {
            return withMessageResId(messageResId);
        }

        default T message(int messageResId) {
            return withMessageResId(messageResId);
        }

        default T text(int messageResId) {
            return withMessageResId(messageResId);
        }

        default T setSnackbarHolder(SnackbarHolder holder) {
            return withSnackbarHolder(holder);
        }

        default T withHolder(SnackbarHolder holder) {
            return withSnackbarHolder(holder);
        }

        default T holder(SnackbarHolder holder) {
            return withSnackbarHolder(holder);
        }

        default T attachSnackbar(SnackbarHolder holder) {
            return withSnackbarHolder(holder);
        }

        default T withOwner(SnackbarHolder holder) {
            return withSnackbarHolder(holder);
        }

        /**
         * Sets SHORT explicitly. SHORT is already the BaseBuilder default, so this matters only
         * after a longer period was set.
         */
        default T shortDuration() {
            return withPeriod(Period.SHORT);
        }

        /**
         * Important messages stay on screen for the long period.
         */
        default T important() {
            return withLongPeriod();
        }

        default T markImportant() {
            return withLongPeriod();
        }

        default T setImportant() {
            return withLongPeriod();
        }

        default T makePersistent() {
            return withLongPeriod();
        }

        /**
         * Every message of a reporter is shown the same way, so marking its kind (error, warning,
         * no connection, info) or asking for the default look leaves the builder as it is; what
         * sets error messages apart is the reporter that builds them (ErrorReporter).
         */
        default T error() {
            return build();
        }

        default T asError() {
            return build();
        }

        default T markError() {
            return build();
        }

        default T markAsError() {
            return build();
        }

        default T setErrorStyle() {
            return build();
        }

        default T warning() {
            return build();
        }

        default T markAsNoConnection() {
            return build();
        }

        default T withInfoStyle() {
            return build();
        }

        default T applyStyle() {
            return build();
        }

        default T applyDefaults() {
            return build();
        }

        default T withDefaults() {
            return build();
        }

        /**
         * The builder itself; it is shown with show().
         */
        @SuppressWarnings("unchecked")
        default T build() {
            return (T) this;
        }

        /**
         * report() and send() call the implementing class's show, so an AppErrorReporter builder
         * still tracks the error and plays the sound through them.
         */
        default void report() {
            show();
        }

        default void send() {
            show();
        }
    }

    public static class BaseBuilder<T extends Builder<T>> implements Builder<T> {

        private final Context context;
        private final ActivityLifecycleHandler lifecycleHandler;
        /**
         * Defaults are a short period, no message, no holder, snackbar attempts allowed, and the
         * toast fallback on.
         */
        private Period period = Period.SHORT;
        private String message = null;
        private SnackbarHolder snackbarHolder = null;
        private boolean forceToast = false;
        private boolean silent = false;

        public BaseBuilder(Context context, ActivityLifecycleHandler lifecycleHandler) {
            this.context = context;
            this.lifecycleHandler = lifecycleHandler;
        }

        @Override
        public void show() {
            SnackbarParams params = new SnackbarParams().setText(message)
                    .setDuration(period.getSnackbarValue(context));
            // && binds tighter than ||, so this reads message != null && (forceToast || (!shown &&
            // !silent)). A null message shows nothing at all. forceToast skips both snackbar
            // attempts and always toasts. Otherwise the holder is tried first, and the visible
            // activity only if the holder did not show; silent suppresses only the toast fallback.
            // Example: a message is set, there is no holder, no SnackbarHolder activity is
            // visible, and silent is false. Both attempts return false, so a toast appears.
            if (message != null && (forceToast || !(tryShowSnackbar(params) || tryShowOnTop(params)) && !silent)) {
                Toast.makeText(context, message, period.getToastValue()).show();
            }
        }

        /**
         * A null holder counts as not shown, so show() moves on to the visible activity.
         */
        private boolean tryShowSnackbar(SnackbarParams params) {
            return snackbarHolder != null && snackbarHolder.showSnackbar(params);
        }

        private boolean tryShowOnTop(final SnackbarParams params) {
            return lifecycleHandler.withVisibleActivity(
                    new ShowOnTopAction(params)
            );
        }

        @Override
        public T withSnackbarHolder(SnackbarHolder snackbarHolder) {
            this.snackbarHolder = snackbarHolder;
            return self();
        }

        @Override
        public T withMessage(String message) {
            this.message = message;
            return self();
        }

        /**
         * The resource is resolved at once with the builder's context, so whichever message setter
         * runs last wins, string or resource.
         */
        @Override
        public T withMessageResId(int messageResId) {
            this.message = context.getString(messageResId);
            return self();
        }

        @Override
        public T withPeriod(Period period) {
            this.period = period;
            return self();
        }

        @Override
        public T alwaysToast() {
            this.forceToast = true;
            return self();
        }

        @Override
        public T silently() {
            this.silent = true;
            return self();
        }

        /**
         * Casts this to T, which holds only when the concrete builder implements T. A subclass can
         * override it to return this directly, as AppErrorReporter's builder does.
         */
        protected T self() {
            return (T) this;
        }

        /**
         * important(), markImportant(), setImportant() and makePersistent() all end here.
         */
        @Override
        public T withLongPeriod() {
            return withPeriod(Period.LONG);
        }
    }

    /**
     * Each constant carries its Toast length and reads its snackbar delay from default shared
     * preferences on every call, so a changed preference applies to the next message. For example,
     * SHORT with no stored "short_close_snack_bar_delay" gives 1500.
     */
    public enum Period {
        SHORT(Toast.LENGTH_SHORT) {
            @Override
            public int getSnackbarValue(Context context) {
                return PreferenceManager.getDefaultSharedPreferences(context).getInt("short_close_snack_bar_delay", 1500);
            }
        },
        LONG(Toast.LENGTH_LONG) {
            @Override
            public int getSnackbarValue(Context context) {
                return PreferenceManager.getDefaultSharedPreferences(context).getInt("long_close_snack_bar_delay", 2750);
            }
        };

        private final int mValue;

        Period(int value) {
            mValue = value;
        }

        public int getToastValue() {
            return mValue;
        }

        public abstract int getSnackbarValue(Context context);
    }

    /**
     * Shows the snackbar on the activity it is given. It reports false when the reference is null,
     * when the activity is gone, or when the activity is not a SnackbarHolder.
     */
    private static class ShowOnTopAction implements ActivityLifecycleHandler.ActivityAction<Boolean> {
        private final SnackbarParams params;

        private ShowOnTopAction(SnackbarParams params) {
            this.params = params;
        }

        @Override
        public Boolean apply(@Nullable WeakReference<Activity> activityWeakReference) {
            return tryShow(activityWeakReference);
        }

        public Boolean tryShow(@Nullable WeakReference<Activity> activityWeakReference) {
            if (activityWeakReference == null) {
                return false;
            }
            // get() returns null once the activity has been collected. instanceof is false for
            // null, so that case falls through to return false.
            Activity activity = activityWeakReference.get();
            if (activity instanceof SnackbarHolder) {
                return ((SnackbarHolder) activity).showSnackbar(params);
            }
            return false;
        }
    }
}
