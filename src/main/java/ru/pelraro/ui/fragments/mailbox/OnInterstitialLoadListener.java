/*
 * Ad load listener that also gets told when an interstitial is closed.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.fragments.adapter.OnAdLoadCompleteListener;

public interface OnInterstitialLoadListener extends OnAdLoadCompleteListener {
    void onInterstitialClosed();
}
