/*
 * Builds a platform android.app.AlertDialog with the given theme from AlertParams and implements
 * the AlertDialog interface by delegating each call to it. The constructor copies each parameter
 * into the platform Builder, then installs an internal show listener. When params.bottomSheet is
 * set, the title is left out and, once shown, the window takes the theme's maximum width, sits at
 * the bottom and gets the animation and background from the current theme. A caller's
 * OnShowListener is kept in a field and called by that internal listener after its own work,
 * because the internal listener holds the dialog's single show-listener slot.
 */
package ru.pelraro.uikit.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.uikit.R;

@TargetApi(21)
public class LollipopAlertDialogImpl implements AlertDialog {

    private android.app.AlertDialog dialog;

    private DialogInterface.OnShowListener userShowListener;

    @Override
    public Dialog getDialog() {
        return getAlertDialog();
    }

    LollipopAlertDialogImpl(AlertController.AlertParams params, int themeResId) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(params.context, themeResId);
        // Bottom-sheet dialogs get no title; a custom title view is still applied below.
        if (!params.bottomSheet) {
            builder.setTitle(params.title);
        }

        builder.setItems(params.items, params.onClickListener);
        builder.setCustomTitle(params.customTitleView);
        builder.setMessage(params.message);
        builder.setIcon(params.icon);
        builder.setIcon(params.iconId);
        builder.setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
        builder.setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
        builder.setNeutralButton(params.neutralButtonText, params.neutralButtonListener);
        builder.setCancelable(params.cancelable);
        builder.setOnCancelListener(params.onCancelListener);
        builder.setOnDismissListener(params.onDismissListener);
        builder.setOnKeyListener(params.onKeyListener);
        builder.setAdapter(params.adapter, params.onClickListener);
        builder.setCursor(params.cursor, params.onClickListener, params.labelColumn);
        // Multi-choice and single-choice lists use the same items array and are set only when
        // their flags are on.
        if (params.isMultiChoice) {
            builder.setMultiChoiceItems(params.items, params.checkedItems, params.multiChoiceClickListener);
        }
        if (params.isSingleChoice) {
            builder.setSingleChoiceItems(params.items, params.checkedItem, params.onClickListener);
        }
        builder.setView(params.view);
        builder.setOnItemSelectedListener(params.onItemSelectedListener);
        builder.setInverseBackgroundForced(params.forceInverseBackground);
        dialog = builder.create();
        // Must follow create(), because the listener is installed on the built dialog.
        setupShowListener(params);

    }

    private void setupShowListener(final AlertController.AlertParams params) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Window layout is changed on show, after the platform has set up the window.
                if (params.bottomSheet) {
                    int maxWidth = getMaxWidthPx();
                    LollipopAlertDialogImpl.this.dialog.getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LollipopAlertDialogImpl.this.dialog.getWindow().setGravity(Gravity.BOTTOM);
                    applyWindowStyle();
                }
                // The caller's listener runs last, so it sees the already resized window.
                if (userShowListener != null) {
                    userShowListener.onShow(dialog);
                }
            }
        });
    }

    private int getMaxWidthPx() {
        final int[] androidMaxWidthAttr = new int[]{
                android.R.attr.maxWidth
        };
        // Reads android:maxWidth from style R.style.a; when it is missing the default -1 equals
        // MATCH_PARENT, so the bottom sheet then spans the full width.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(R.style.a, androidMaxWidthAttr);
        try {
            int maxWidthPxValue = a.getDimensionPixelSize(0, -1);
            return maxWidthPxValue;
        } finally {
            // Recycled in finally so the TypedArray is released even if the read throws.
            a.recycle();
        }
    }

    private void applyWindowStyle() {
        TypedArray a = getContext().obtainStyledAttributes(R.styleable.D);
        int animation = a.getResourceId(R.styleable.D_android_windowAnimationStyle, 0);
        if (animation != -1) {
            dialog.getWindow().setWindowAnimations(animation);
        }

        // A missing colour gives 0, a fully transparent background.
        int windowBackground = a.getColor(R.styleable.D_android_colorBackground, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(windowBackground));

        a.recycle();
    }

    public android.app.AlertDialog getAlertDialog() {
        return dialog;
    }

    @Override
    public Context getContext() {
        return getAlertDialog().getContext();
    }

    @Override
    public boolean isShowing() {
        return getAlertDialog().isShowing();
    }

    @Override
    public void show() {
        getAlertDialog().show();
    }

    @Override
    public void dismiss() {
        getAlertDialog().dismiss();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        getAlertDialog().setCancelable(cancelable);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancelable) {
        getAlertDialog().setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public Button getButton(int whichButton) {
        return getAlertDialog().getButton(whichButton);
    }

    @Override
    public ListView getListView() {
        return getAlertDialog().getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        getAlertDialog().setTitle(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        getAlertDialog().setMessage(message);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        getAlertDialog().setButton(whichButton, text, listener);
    }

    @Deprecated
    @Override
    public void setLegacyButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Uses the platform's deprecated single-button setButton form.
        getAlertDialog().setButton(text, listener);
    }

    @Override
    public void setIcon(int iconId) {
        getAlertDialog().setIcon(iconId);
    }

    @Override
    public void cancel() {
        getAlertDialog().cancel();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        getAlertDialog().setOnCancelListener(listener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        getAlertDialog().setOnDismissListener(listener);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        // Only stored; the internal listener installed in the constructor calls it on each show.
        userShowListener = listener;
    }

    @Override
    public TextView getMessageView() {
        return (TextView) getAlertDialog().findViewById(android.R.id.message);
    }
}
