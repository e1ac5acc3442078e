/*
 * PIN check screen shown after a wrong entry; it counts failed attempts. The count arrives in the
 * arguments, is restored from saved state, and grows by one with each wrong result. A VALID result
 * finishes with success, and ERROR shows a validation error without counting. Any other result
 * either shows the overflow screen, once the count reaches 4, or replaces this fragment with a new
 * one from the factory that carries the new count.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logLevel = Level.D, logTag = "ValidatePinErrorFragment")
public class ValidatePinErrorFragment extends PinFragmentBase {

    /**
     * ValidatePinFingerErrorFragment writes the same key as a literal, so the two must stay equal.
     */
    private static final String PIN_ENTER_COUNT = "extra_enter_count";

    private int enterCount;

    protected static PinFragmentBase newInstance(int enterCount) {
        PinFragmentBase fragment = new ValidatePinErrorFragment();
        Bundle args = new Bundle();
        args.putInt(PIN_ENTER_COUNT, enterCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enterCount = getArguments().getInt(PIN_ENTER_COUNT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitleError(R.string.error_incorrect_pin);
        getPinIndicator().setErrorState(true);

        // A saved count replaces the one from the arguments after recreation.
        if (savedInstanceState != null) {
            enterCount = savedInstanceState.getInt(PIN_ENTER_COUNT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PIN_ENTER_COUNT, enterCount);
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
            // For example, ValidatePinFragment passes 0 on its first wrong entry, and each later
            // wrong entry here raises the count to 1, 2, 3 and then 4. The fifth wrong entry in
            // total therefore resets the timer state for this fragment's lock-time key and shows
            // ValidatePinOverflowErrorFragment.
            ++enterCount;
            if (enterCount == 4) {
                ValidatePinOverflowErrorFragment.resetTimerState(getContext(), getLockTimeKey());
                ErrorReporter.getInstance(getContext()).report();
                notifySetFragment(ValidatePinOverflowErrorFragment.newInstance());
            } else {
                ErrorReporter.getInstance(getContext()).report();
                notifySetFragment(PinValidateFragmentFactory.createErrorPinFragment(getContext(), enterCount));
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_ERROR_FRAGMENT";
    }
}
