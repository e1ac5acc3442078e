/*
 * Extends the mail registration form with form prefill, session restore and optional safety
 * verification. When the view is built, it fills the form fields from MailRuRegisterParams carried
 * in the host activity's intent. When the screen is paused before registration finishes, it
 * schedules a session restore with the same parameter type, built from the current account data.
 * After the view is created, a safety verification is started if the configuration enables it.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import ru.pelraro.auth.AuthUtil;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.navigation.restoreauth.MailRuRegisterParams;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.RegistrationMailRuFragment;
import ru.pelraro.util.SafetyVerifyManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RegistrationSafetyVerifyMailRuFragment", logLevel = Level.V)
public class RegistrationSafetyVerifyMailRuFragment extends RegistrationMailRuFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is read on each view creation, so verification starts again whenever the view
        // is recreated, for example after a rotation.
        if (ConfigurationRepository.getInstance(getContext()).getConfiguration().isSafetyVerificationEnabled()) {
            startSafetyVerify();
        }
    }

    private void startSafetyVerify() {
        SafetyVerifyManager.getInstance(getContext()).startVerify(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs only after the superclass has built the view, so the login, name, sex, birthday and
        // domain fields it writes to already exist.
        fillFromAccount();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mRegistrationFinished comes from the superclass and stops a restore once registration is
        // done; getContext() is null when the fragment is detached, and then nothing is scheduled.
        if (!mRegistrationFinished && getContext() != null) {
            restoreSession(getContext());
        }
    }

    private void restoreSession(Context context) {
        // Whether an account of type "com.my.mail" already exists on the device goes into the
        // restore params together with the form's account data.
        boolean isLoggedIn = AuthUtil.hasAccounts(context, "com.my.mail");
        SessionRestoreHelper restoreHelper = new SessionRestoreHelper(context);
        AccountData accountData = getAccountData();
        MailRuRegisterParams params = new MailRuRegisterParams(accountData, isLoggedIn);
        restoreHelper.scheduleRestore(params);
    }

    private void fillFromAccount() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            ReturnParams returnParams = ReturnParams.fromIntent(intent);
            // fromIntent may yield another ReturnParams subtype or null; instanceof is false for
            // both, so the form is left as the superclass built it.
            if (returnParams instanceof MailRuRegisterParams) {
                MailRuRegisterParams mailRuRegisterParams = (MailRuRegisterParams) returnParams;
                AccountData accountData = mailRuRegisterParams.getAccount();
                getLoginView().setText(accountData.getLogin());
                setSex(accountData.getSex());
                setBirthday(accountData.getDate());
                getSecondName().setText(accountData.getSurName());
                getFirstName().setText(accountData.getUserName());
                setDomain(accountData.getRegistrationDomain());
            }
        }
    }
}
