/*
 * Interstitial ad activity that closes itself once it is no longer the top activity.
 */
package ru.pelraro.ui.fragments.mailbox;

import com.facebook.ads.InterstitialAdActivity;

import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class FbInterstitial extends InterstitialAdActivity implements StackedActivityLifecycleHandler.OnTopStateListener {
    @Override
    public void onTopStateEntered() {

    }

    @Override
    public void onTopStateExited() {
        // Skips finish when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
