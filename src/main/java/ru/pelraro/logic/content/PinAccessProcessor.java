/*
 * Drives PIN unlock for blocked access. Callbacks are queued while one PIN screen is shown. The
 * screen's result code then either retries all of them, cancels them and clears the stored PIN, or
 * cancels them.
 */
package ru.pelraro.logic.content;

import android.app.Activity;

import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.PinBaseActivity;

public class PinAccessProcessor extends AccessProcessor<PinAccessProcessor.Host> {

    private static final long serialVersionUID = 749858828080155916L;

    private boolean mWaitingPin;

    public interface Host {
        void showPinScreen();

        void onPinReset();

        boolean isHostReady();

        AccountManagerPinStorage getPinStorage();

        void onPinCancelled();
    }

    public void onPinAccessDenied(AccessCallBack callBack) {
        addAccessCallback(callBack);
        // Only the first denial opens the PIN screen; later ones add their callback and share that
        // screen's result.
        if (!mWaitingPin) {
            // When the host is not ready, access is retried at once without showing a screen.
            if (isStateGoodEnoughForProblemResolve()) {
                mWaitingPin = true;
                getHost().showPinScreen();
            } else {
                retryAccess();
            }
        }
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        return super.isStateGoodEnoughForProblemResolve() && getHost().isHostReady();
    }

    public void onPinActivityResult(int resultCode) {
        // Cleared first so that a later denial can open the screen again.
        mWaitingPin = false;
        if (resultCode == Activity.RESULT_OK) {
            retryAccess();
        } else if (resultCode == PinBaseActivity.RESULT_RESET_PIN) {
            // pin screen asked to reset the pin
            cancelAccess();
            getHost().getPinStorage().clearPin();
            getHost().onPinReset();
        } else {
            cancelAccess();
            getHost().onPinCancelled();
        }
    }
}
