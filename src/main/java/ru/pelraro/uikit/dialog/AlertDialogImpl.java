/*
 * Extends the platform Dialog, so show, dismiss, cancel, the listener setters and getContext of
 * AlertDialog are Dialog's own methods. Title, message, buttons, icon and list are handled by an
 * AlertController built on the dialog's themed context. The controller installs its content in
 * onCreate, after the window title has been switched off.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The ui-kit's own alert dialog, laid out by an AlertController; used where the platform alert
 * dialog is not taken (before API 21).
 */
public class AlertDialogImpl extends Dialog implements AlertDialog {

    /**
     * Holds the dialog's content; it is created with the dialog's own context, which carries the
     * resolved theme.
     */
    final AlertController alert;

    /**
     * @param themeResId dialog theme; 0 takes the alertDialogTheme of the context's theme
     * @param createContextThemeWrapper whether the theme wraps the context even when the caller
     *                                  passed an already themed one
     */
    protected AlertDialogImpl(Context context, int themeResId, boolean createContextThemeWrapper) {
        // A nonzero themeResId reaches Dialog unchanged on either branch; 0 is resolved through
        // the context's alertDialogTheme, as in the builder.
        super(context, createContextThemeWrapper || themeResId == 0
                ? AlertDialog.Builder.resolveDialogTheme(context, themeResId) : themeResId);
        alert = new AlertController(getContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to come before
        // installContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.installContent();
    }

    @Override
    public Dialog getDialog() {
        return this;
    }

    @Override
    public Button getButton(int whichButton) {
        return alert.getButton(whichButton);
    }

    @Override
    public ListView getListView() {
        return alert.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the window's title as well as the text the controller shows, because the platform
        // keeps the two separate.
        super.setTitle(title);
        alert.setTitle(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        alert.setMessage(message);
    }

    @Override
    public TextView getMessageView() {
        return alert.getMessageView();
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        alert.setButton(whichButton, text, listener);
    }

    @Deprecated
    @Override
    public void setLegacyButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The legacy single button is always the positive one.
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    @Override
    public void setIcon(int resId) {
        alert.setIcon(resId);
    }
}
