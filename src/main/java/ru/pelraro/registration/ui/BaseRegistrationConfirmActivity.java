/*
 * Host activity for the final step of registration. It shows one progress dialog in either
 * indeterminate or determinate form, and it turns a registration result into the account bundle
 * handed to the base authentication flow. onAccountRegistered shows progress through
 * onAuthSucceeded, and onAccountAdded or onStop dismisses it. Subclasses override the restore
 * hooks to change the values sent with the analytics event.
 */
package ru.pelraro.registration.ui;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.BaseAuthActivity;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.registration.Statistic;
import ru.pelraro.widget.FileSendingProgressDialog;

public abstract class BaseRegistrationConfirmActivity extends BaseAuthActivity
        implements ConfirmationActivityInterface, ProgressActivityInterface {

    private FileSendingProgressDialog mProgressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity instance. showProgress and updateProgress assume onCreate has
        // run, while dismissProgress tolerates a null dialog.
        mProgressDialog = new FileSendingProgressDialog(this, getString(R.string.progress_dialog_title), "");
    }

    @Override
    protected void onStop() {
        dismissProgress();
        super.onStop();
    }

    @Override
    public void showProgress(final String message) {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(message);
        // Not cancelable, so it stays on screen until dismissProgress is called.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Switches the same dialog to determinate mode with a title and a positive button;
     * updateProgress then drives its progress.
     */
    public void showProgress(final String title, final String message, final String okButton,
                             final DialogInterface.OnClickListener okClickListener) {

        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, okButton, okClickListener);
        mProgressDialog.show();
    }

    public void updateProgress(final long current, final long total) {
        // Both values must fit in an int, because the casts keep only the low 32 bits; for
        // example, 3,000,000,000 becomes -1,294,967,296.
        mProgressDialog.setMax((int) total);
        mProgressDialog.setProgress((int) current);
    }

    @Override
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onAuthSucceeded(final Bundle bundle) {
        showProgress(getString(R.string.auth_progress_message));
        super.onAuthSucceeded(bundle);
    }

    @Override
    public void onAccountAdded() {
        dismissProgress();
        super.onAccountAdded();
    }

    @SuppressWarnings("unchecked")
    @Override
    @Analytics
    public void onAccountRegistered(final SignupConfirmDelegate.RegistrationResult result, final AccountData data, final String authenticatorType, @Analytics.Param final RegFlowAnalytics from) {
        // Records in the default shared preferences that a registration has happened, before the
        // account is handed on.
        Statistic.setRegistrationFlag(PreferenceManager.getDefaultSharedPreferences(this), true);

        Bundle bundle = new Bundle();
        // The bundle carries the session cookie as the auth token, both OAuth tokens, the
        // credentials, the profile fields and the phone, plus FROM_REGISTRATION set to true.
        bundle.putString(AccountManager.KEY_AUTHTOKEN, result.getCookie());
        bundle.putString("ru.pelraro.oauth2.refresh", result.getRefreshToken());
        bundle.putString("ru.pelraro.oauth2.access", result.getAccessToken());
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, data.getEmail());
        bundle.putString(AccountManager.KEY_PASSWORD, data.getPassword());
        bundle.putString("mailru_accountType", authenticatorType);
        bundle.putString("account_key_first_name", data.getUserName());
        bundle.putString("account_key_last_name", data.getSurName());
        bundle.putString("sms_phone", data.getPhone());
        bundle.putBoolean("FROM_REGISTRATION", true);

        // Goes through this class's override, so the progress dialog is shown before the base flow
        // runs; onAccountAdded later dismisses it.
        onAuthSucceeded(bundle);

        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Result", String.valueOf("Success"));
        eventParams.put("RestoreType", String.valueOf(getRestoreType()));
        eventParams.put("IsRestore", String.valueOf(getIsRestore()));
        eventParams.put("HasActiveAcc", String.valueOf(hasActiveAccounts()));
        eventParams.put("from", String.valueOf(from));
        // The event is skipped when this object is a DummyContext.
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Registration_Result", eventParams);
        }
    }

    /**
     * Overridable values for the IsRestore, RestoreType and HasActiveAcc event fields.
     */
    @Keep
    protected String getIsRestore() {
        return "false";
    }

    @Keep
    protected String getRestoreType() {
        return "NotRestore";
    }

    @Keep
    protected String hasActiveAccounts() {
        return "NotRestore";
    }
}
