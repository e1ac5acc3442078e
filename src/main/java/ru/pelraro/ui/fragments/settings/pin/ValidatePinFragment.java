/*
 * First PIN check screen: the entry goes to checkPin, and the result comes back in
 * onCheckPinResult. VALID finishes with success, and ERROR shows a validation error and stays on
 * this screen. Any other status reports the error and switches to the error fragment from the
 * factory with a count of 0, from which ValidatePinErrorFragment counts further attempts.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logLevel = Level.D, logTag = "ValidatePinFragment")
public class ValidatePinFragment extends PinFragmentBase {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews();
        getPinIndicator().setErrorState(false);
    }

    @Override
    public void onPinEntered(PinCode pinCode) {
        checkPin(pinCode);
    }

    @Override
    protected void onCheckPinResult(CheckPinStatus status) {
        super.onCheckPinResult(status);
        if (status.equals(CheckPinStatus.VALID)) {
            finishWithSuccess();
        } else if (status.equals(CheckPinStatus.ERROR)) {
            showValidationError();
        } else {
            ErrorReporter.getInstance(getContext()).report();
            // Passing 0 means this first wrong entry is not counted; the counted attempts start in
            // the error fragment.
            notifySetFragment(PinValidateFragmentFactory.createErrorPinFragment(getContext(), 0));
        }
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_FRAGMENT";
    }
}
