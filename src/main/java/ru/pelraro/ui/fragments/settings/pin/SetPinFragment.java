/*
 * First step of setting a PIN: asks for a new PIN of length 4 and hands the entry, unchecked, to a
 * new SetPinConfirmFragment that replaces this one.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SetPinFragment")
public class SetPinFragment extends PinFragmentBase  {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitle(R.string.enter_new_pin);
        setPinLength(4);
    }

    @Override
    public void onPinEntered(PinCode pinCode) {
        PinFragmentBase setfragment = SetPinConfirmFragment.newInstance(pinCode);
        notifySetFragment(setfragment);
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_FRAGMENT";
    }

}
