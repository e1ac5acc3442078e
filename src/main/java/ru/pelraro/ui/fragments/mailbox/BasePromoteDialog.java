/*
 * Dialog fragment base that removes the frame and title in onCreate. Once the dialog exists in
 * onStart, it stretches the window over the whole screen with a transparent background.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the promo dialogs that point at a view of the screen: a frameless, transparent dialog
 * over the whole window, so the promo can draw its highlight anywhere on it.
 */
public abstract class BasePromoteDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, after super has set up the dialog, so the window settings apply to the
        // window that actually exists.
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and the window can be null
        // too. In either case nothing is changed.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A transparent background lets the screen beneath show through everywhere the
                // promo draws nothing.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
