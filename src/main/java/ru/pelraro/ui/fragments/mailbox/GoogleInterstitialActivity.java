/*
 * Activity that finishes itself as soon as the stacked lifecycle handler reports it is no longer
 * on top; entering the top state does nothing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;

import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class GoogleInterstitialActivity extends Activity implements StackedActivityLifecycleHandler.OnTopStateListener {
    @Override
    public void onTopStateEntered() {
    }

    @Override
    public void onTopStateExited() {
        if (!isFinishing()) {
            finish();
        }
    }
}
