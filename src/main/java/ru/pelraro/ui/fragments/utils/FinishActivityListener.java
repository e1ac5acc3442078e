/*
 * Ends the activity it was given when any view it is attached to is clicked; it keeps a reference
 * to that activity for as long as the listener itself is kept.
 */
package ru.pelraro.ui.fragments.utils;

import android.app.Activity;
import android.view.View;

/**
 * Closes the activity on click; set as the navigation listener of a screen's toolbar.
 */
public class FinishActivityListener implements View.OnClickListener {

    private final Activity activity;

    public FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
