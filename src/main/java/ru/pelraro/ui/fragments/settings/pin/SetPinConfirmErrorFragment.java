/*
 * Shown when the confirming entry did not match the first PIN. It behaves like SetPinFragment, so
 * the next entry is taken as a new first PIN, but it shows the enter-PIN title together with a
 * mismatch error.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SetPinConfirmErrorFragment")
public class SetPinConfirmErrorFragment extends SetPinFragment {

    /**
     * The PinCode argument is not kept, so the user starts the two-step entry over.
     */
    public static PinFragmentBase newInstance(PinCode pinCode) {
        return new SetPinConfirmErrorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitle(R.string.enter_pin);
        showError(R.string.error_pin_not_equals);
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_CONFIRM_ERROR_FRAGMENT";
    }
}
