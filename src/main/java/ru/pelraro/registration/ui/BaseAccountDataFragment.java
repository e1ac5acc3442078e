/*
 * Base for registration fragments that read the account data passed to their activity and report a
 * finished registration back to it. The host activity is cast to the confirmation and chooser
 * interfaces on attach and released on detach, so both receiver getters return null outside that
 * window.
 */
package ru.pelraro.registration.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.registration.RegFlowAnalytics;

public abstract class BaseAccountDataFragment extends Fragment {

    private ConfirmationActivityInterface mConfirmReceiver;

    protected AccountData mAccountData;
    private RegChooserResultReceiver mRegChooserResultReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Stays null when the intent has no account_data extra, and getAccountData then
            // returns null.
            mAccountData = (AccountData) intent.getSerializableExtra("account_data");
        }
    }

    protected void onAccountRegistered(final SignupConfirmDelegate.RegistrationResult result, final AccountData data, RegFlowAnalytics analytics) {
        ConfirmationActivityInterface confirmReceiver = getConfirmationReceiver();
        // The receiver is null once the fragment is detached, and in that case the result is
        // dropped.
        if (confirmReceiver != null) {
            confirmReceiver.onAccountRegistered(result, data, Authenticator.Type.DEFAULT.toString(), analytics);
        }
    }

    /**
     * The host activity must implement ProgressActivityInterface, or this cast and the one in
     * stopProgress throw ClassCastException.
     */
    protected void startProgress() {
        ((ProgressActivityInterface) getActivity()).showProgress(getString(R.string.progress_message));
    }

    protected void stopProgress() {
        ((ProgressActivityInterface) getActivity()).dismissProgress();
    }

    protected AccountData getAccountData() {
        return mAccountData;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host does not implement these interfaces.
        mConfirmReceiver = (ConfirmationActivityInterface) activity;
        mRegChooserResultReceiver = (RegChooserResultReceiver) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mConfirmReceiver = null;
        mRegChooserResultReceiver = null;
    }

    public ConfirmationActivityInterface getConfirmationReceiver() {
        return mConfirmReceiver;
    }

    public RegChooserResultReceiver getRegChooserResultReceiver() {
        return mRegChooserResultReceiver;
    }
}
