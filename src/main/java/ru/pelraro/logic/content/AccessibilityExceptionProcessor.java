/*
 * Handles an accessibility exception by showing a long toast and finishing the host's activity,
 * unless the host is already finishing.
 */
package ru.pelraro.logic.content;

import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.ui.BaseMailActivity;

public class AccessibilityExceptionProcessor extends AccessProcessor<AccessibilityExceptionProcessor.Host> {

    private static final long serialVersionUID = -5097730201277491407L;

    public void onAccessibilityException(AccessCallBack accessCallBack) {
        // getHost() is called directly, so setHost must have been given a host before this runs.
        // The callback argument is neither registered nor resolved here.
        if (!getHost().isFinishing()) {
            Toast.makeText(getHost().getMailActivity().getContext().getApplicationContext().getApplicationContext(),
                    R.string.accessibility_error,
                    Toast.LENGTH_LONG).show();
            getHost().getMailActivity().finish();
        }
    }

    public interface Host {

        BaseMailActivity getMailActivity();
        boolean isFinishing();
    }
}
