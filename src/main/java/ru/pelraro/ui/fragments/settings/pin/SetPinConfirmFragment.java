/*
 * Second step of setting a PIN: it holds the first entry and compares the re-entered one against
 * it. On a match it posts a SavePinEvent, shows progress, and finishes with success once
 * DataManager.changePin completes. On a mismatch it reports the error and swaps in
 * SetPinConfirmErrorFragment. The first PIN arrives in the arguments and survives recreation
 * through saved state under the same key.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logLevel = Level.D, logTag = "SetPinConfirmFragment")
public class SetPinConfirmFragment extends PinFragmentBase {
    private PinCode pinCode;
    /**
     * The same key is used for the arguments and the saved instance state.
     */
    private static final String FIRST_PIN_CODE_KEY = "extra_entered_first_pin_code";

    public static PinFragmentBase newInstance(PinCode firstPin) {
        PinFragmentBase fragment = new SetPinConfirmFragment();
        Bundle args = new Bundle();
        args.putString(FIRST_PIN_CODE_KEY, firstPin.getPin());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String pin = getArguments().getString(FIRST_PIN_CODE_KEY);
            // If the argument is missing or empty, pinCode stays null.
            if (!TextUtils.isEmpty(pin)) {
                pinCode = new PinCode(pin);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitle(R.string.reenter_pin);
        setPinLength(4);
        // Runs after onCreate, so a saved value replaces the one taken from the arguments.
        restorePin(savedInstanceState);
    }

    protected void restorePin(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String pin = savedInstanceState.getString(FIRST_PIN_CODE_KEY);
            pinCode = new PinCode(pin);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FIRST_PIN_CODE_KEY, pinCode.getPin());
    }

    @Override
    public void onPinEntered(PinCode pinCode) {
        // For example, a first entry of 1234 and a re-entry of 1234 save the PIN, while a re-entry
        // of 1243 leads to the error fragment.
        if (this.pinCode.equals(pinCode)) {
            savePin(pinCode);
        } else {
            ErrorReporter.getInstance(getContext()).report();
            PinFragmentBase setfragment = SetPinConfirmErrorFragment.newInstance(this.pinCode);
            notifySetFragment(setfragment);
        }
    }

    private void savePin(PinCode pinCode) {
        getAccessorComponent().postEvent(new SavePinEvent(this, pinCode));
        // The progress stays visible until onPinSaved hides it when the save completes.
        setProgressVisible(true);
    }

    private void onPinSaved() {
        setProgressVisible(false);
        super.finishWithSuccess();
    }

    /**
     * Posted through the accessor component. access runs changePin with this event as the
     * listener, and getCallHandler turns completion into a call to onPinSaved on the fragment.
     */
    private static class SavePinEvent extends FragmentAccessEvent<SetPinConfirmFragment, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = 343423575267236653L;

        private final PinCode mPin;

        protected SavePinEvent(SetPinConfirmFragment obj, PinCode pin) {
            super(obj);
            mPin = pin;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // Throws AccessibilityException when getDataManagerOrThrow cannot supply a data
            // manager.
            getDataManagerOrThrow().changePin(mPin, this);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final SetPinConfirmFragment fragment) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    fragment.onPinSaved();
                }
            };
        }
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_CONFIRM_FRAGMENT";
    }
}
