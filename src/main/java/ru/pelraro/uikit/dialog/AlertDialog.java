/*
 * Declares the ui-kit's alert dialog contract and the builder that produces it. Every Builder
 * setter only fills one AlertController.AlertParams and returns the builder for chaining. build
 * hands those params and the resolved theme to an AlertDialogCreator chosen by API level, then
 * adds the optional config-change canceller and touch-outside cancelling. prepare and create share
 * one pending dialog: prepare builds early and parks it, and the next create hands it out and
 * clears the slot. ConfigChangeCanceller lives from build until dismissal, registered on the
 * application context and holding the platform dialog only weakly.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import java.lang.ref.WeakReference;

/**
 * Alert dialog of the ui-kit. Screens build it with AlertDialog.Builder and mostly hand out its
 * platform Dialog (getDialog) to a DialogFragment.
 */
public interface AlertDialog {

    /**
     * The platform Dialog behind this alert: AlertDialogImpl returns itself, and a wrapper such as
     * DatePickerDialog returns the wrapped dialog's.
     */
    Dialog getDialog();

    Context getContext();

    boolean isShowing();

    void show();

    void dismiss();

    void cancel();

    void setCancelable(boolean cancelable);

    void setCanceledOnTouchOutside(boolean cancel);

    Button getButton(int whichButton);

    ListView getListView();

    void setTitle(CharSequence title);

    void setMessage(CharSequence message);

    TextView getMessageView();

    void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener);

    /**
     * In AlertDialogImpl this sets the positive button.
     */
    @Deprecated
    void setLegacyButton(CharSequence text, DialogInterface.OnClickListener listener);

    void setIcon(int resId);

    void setOnCancelListener(DialogInterface.OnCancelListener listener);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnShowListener(DialogInterface.OnShowListener listener);

    /**
     * Collects the dialog parameters; create() builds the platform alert dialog on API 21 and
     * newer, the ui-kit's own dialog before that.
     */
    class Builder {

        /**
         * Holds all builder state except the theme and the two build flags; each setter overwrites
         * its field, so when a setter is called twice the later value wins.
         */
        private final AlertController.AlertParams params;
        /**
         * Resolved once in the constructor; it is 0 when neither the caller nor the context theme
         * supplies alertDialogTheme.
         */
        private final int themeResId;
        /**
         * Kept outside params and read only by build.
         */
        private boolean cancelAfterConfigChange;
        private boolean canceledOnTouchOutside;
        /**
         * A dialog built by prepare and not yet handed out by create; null otherwise.
         */
        private AlertDialog preparedDialog;

        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * @param themeResId dialog theme; 0 takes the alertDialogTheme of the context's theme
         */
        public Builder(Context context, @StyleRes int themeResId) {
            this.themeResId = resolveDialogTheme(context, themeResId);
            this.params = new AlertController.AlertParams(context);
        }

        /**
         * A nonzero id is returned unchanged. For 0 the context theme's alertDialogTheme is
         * resolved, following references, and resourceId stays 0 when the attribute is missing.
         * For example, a theme without alertDialogTheme gives 0, and getContext then returns the
         * plain context. AlertDialogImpl uses the same rule.
         */
        static int resolveDialogTheme(Context context, int themeResId) {
            if (themeResId != 0) {
                return themeResId;
            }
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }

        /**
         * Context themed like the dialog, for inflating views that go into it.
         */
        public Context getContext() {
            // Builds a new wrapper on every call, so two calls give two distinct contexts with the
            // same theme.
            return themeResId == 0 ? params.context : new ContextThemeWrapper(params.context, themeResId);
        }

        public Builder setTitle(@StringRes int titleId) {
            // A zero id clears the title rather than looking up resource 0.
            params.title = titleId == 0 ? null : params.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            params.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            params.iconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            // The text is looked up at once, so params hold the string and not the id; the other
            // button setters taking an id work the same way.
            return setPositiveButton(params.context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(params.context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.neutralButtonText = text;
            params.neutralButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            params.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            // getTextArray turns the array resource into items, which is the same field the choice
            // setters write.
            return setItems(params.context.getResources().getTextArray(itemsId), listener);
        }

        /**
         * The items, adapter and cursor setters all write the same onClickListener, so the last of
         * them called decides which listener fires.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            params.adapter = adapter;
            params.onClickListener = listener;
            return this;
        }

        public Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
            params.cursor = cursor;
            params.labelColumn = labelColumn;
            params.onClickListener = listener;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            // checkedItems is stored as the given array, one flag per item, and the builder only
            // ever sets isMultiChoice, never clears it.
            params.items = items;
            params.multiChoiceClickListener = listener;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            // checkedItem is stored as given; isSingleChoice, like isMultiChoice, is never reset
            // by the builder.
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            params.onItemSelectedListener = listener;
            return this;
        }

        public Builder setView(View view) {
            params.view = view;
            return this;
        }

        /**
         * A bottom sheet has no plain title and is shown at the bottom of the screen.
         */
        public Builder setBottomSheet(boolean bottomSheet) {
            params.bottomSheet = bottomSheet;
            return this;
        }

        @Deprecated
        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            params.forceInverseBackground = useInverseBackground;
            return this;
        }

        /**
         * The dialog cancels itself when the configuration changes (e.g. on rotation) instead of
         * being shown again.
         */
        public Builder cancelAfterConfigChange() {
            // Read only in build, so calling this after prepare has no effect on the dialog
            // already prepared.
            cancelAfterConfigChange = true;
            return this;
        }

        /**
         * The usual behaviour of an alert: it can be cancelled, also by a touch outside it.
         */
        public Builder withDefaults() {
            // cancelable goes into params, while touch-outside is kept in the builder and applied
            // by build to the created dialog.
            params.cancelable = true;
            canceledOnTouchOutside = true;
            return this;
        }

        /**
         * Builds the dialog now, so its views exist before create() hands it out; create() then
         * returns this dialog.
         */
        public Builder prepare() {
            // A second prepare before create keeps the first dialog instead of building another.
            if (preparedDialog == null) {
                preparedDialog = build();
            }
            return this;
        }

        public AlertDialog create() {
            // Clearing the slot means each prepared dialog is handed out once; a later create
            // builds a fresh dialog from the same params.
            if (preparedDialog != null) {
                AlertDialog dialog = preparedDialog;
                preparedDialog = null;
                return dialog;
            }
            return build();
        }

        private AlertDialog build() {
            // The canceller is created before the creator runs, because its constructor swaps
            // params.onDismissListener for itself; the params the creator receives therefore
            // already carry the chaining listener.
            final ConfigChangeCanceller canceller = cancelAfterConfigChange ? new ConfigChangeCanceller(params) : null;
            AlertDialog dialog = createCreator().createDialog(themeResId, params);
            if (canceller != null) {
                // Attaching happens only once the dialog exists, so the weak reference has
                // something to point to.
                canceller.attach(dialog);
            }
            if (canceledOnTouchOutside) {
                // Touch-outside cancelling is only ever switched on here; without withDefaults,
                // the dialog keeps its own default.
                dialog.setCanceledOnTouchOutside(true);
            }
            return dialog;
        }

        public AlertDialog show() {
            // Goes through create, so a prepared dialog is the one that gets shown.
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private static AlertDialogCreator createCreator() {
            // A new creator object is made on every build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new AlertDialogCreator() {
                    @Override
                    public AlertDialog createDialog(int themeId, AlertController.AlertParams params) {
                        return new LollipopAlertDialogImpl(params, themeId);
                    }
                };
            }
            return new PreLollipopDialogCreator();
        }

        /**
         * Cancels a dialog when the configuration changes, and lets go of the app once the dialog
         * is dismissed; it chains itself in front of the caller's dismiss listener.
         */
        private static class ConfigChangeCanceller implements ComponentCallbacks, DialogInterface.OnDismissListener {
            /**
             * Registration goes to the application context, which outlives any single activity.
             */
            private final Context appContext;
            /**
             * The dismiss listener the caller set before build; onDismiss calls it after
             * unregistering.
             */
            private final DialogInterface.OnDismissListener callerListener;
            /**
             * Weak, so the registered callbacks do not keep a dismissed dialog reachable; it is
             * null until attach.
             */
            private WeakReference<Dialog> dialog;

            ConfigChangeCanceller(AlertController.AlertParams params) {
                appContext = params.context.getApplicationContext();
                callerListener = params.onDismissListener;
                params.onDismissListener = this;
            }

            void attach(AlertDialog dialog) {
                this.dialog = new WeakReference<>(dialog.getDialog());
                appContext.registerComponentCallbacks(this);
            }

            /**
             * One change is enough: the callbacks go, since a DialogFragment puts its own dismiss
             * listener in place of this one.
             */
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                appContext.unregisterComponentCallbacks(this);
                // The dialog may already be collected, or may never have been attached; in that
                // case nothing is cancelled.
                Dialog shown = dialog != null ? dialog.get() : null;
                if (shown != null && shown.isShowing()) {
                    shown.cancel();
                }
            }

            /**
             * Required by ComponentCallbacks; there is nothing to do here.
             */
            @Override
            public void onLowMemory() {
            }

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Unregistering on every dismiss means a dialog closed before any configuration
                // change leaves no callbacks registered.
                appContext.unregisterComponentCallbacks(this);
                if (callerListener != null) {
                    callerListener.onDismiss(dialogInterface);
                }
            }
        }
    }
}
