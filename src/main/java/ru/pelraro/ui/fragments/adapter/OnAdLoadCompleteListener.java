package ru.pelraro.ui.fragments.adapter;

/**
 * Receives the final result of an ad load.
 */
public interface OnAdLoadCompleteListener {

    /**
     * Called when banner completes loading successfully.
     */
    void onAdLoadSuccess();

    /**
     * Called when the ad fails to load.
     */
    void onAdLoadFailed();
}
