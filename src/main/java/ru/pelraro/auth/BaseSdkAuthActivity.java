/*
 * onCreate reads the OAuth parameters and cancels at once when they are missing.
 * SimpleSdkAuthActivity gets no presenter and lists the accounts itself, while other subclasses
 * get a presenter that starts the lookup with the calling package. Both paths meet in
 * onAccountSelected: with no presenter, the page for the account is opened directly, and otherwise
 * the choice goes to the presenter. The presenter is stopped and the progress dialog dismissed in
 * onDestroy.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.registration.ui.CustomProgress;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Where another app logs in with a mail account through the SDK. The app's OAuth client comes in
 * the intent; the presenter finds the accounts the app may use, the user picks one, and the
 * activity answers the app with the authorization code.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseSdkAuthActivity")
public abstract class BaseSdkAuthActivity extends BaseToolbarActivity implements SdkAuthPresenter.View {

    private static final Log LOG = Log.getLog(BaseSdkAuthActivity.class);

    private static final String EXTRA_LOGIN = "login";
    private static final String ACCOUNTS_DIALOG_TAG = "accounts_dialog";

    private SdkAuthPresenter presenter;
    private OAuthParams oAuthParams;
    private CustomProgress progress;

    protected abstract SdkAuthPresenter createPresenter(OAuthParams oAuthParams);

    @NonNull
    protected abstract DialogFragment createAccountDialog(List<Account> mailAccounts);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oAuthParams = OAuthParams.fromBundle(getIntent().getExtras());
        // Leaving here keeps presenter null, so onDestroy skips stop.
        if (oAuthParams == null) {
            LOG.w("No OAuth client in the intent");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (this instanceof SimpleSdkAuthActivity) {
            // it makes no presenter: the user picks one of the accounts, whose page is opened then
            if (savedInstanceState == null) {
                // Only on a fresh start; after recreation, the fragment manager restores the
                // dialog kept under ACCOUNTS_DIALOG_TAG, so it is not shown twice.
                showAccounts(new AccountsForSdkAuthProvider(this).getMailAccounts());
            }
            return;
        }
        presenter = createPresenter(oAuthParams);
        if (savedInstanceState == null) {
            // Skipped after recreation, so the lookup is not started again.
            presenter.login(getClientPackage());
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        hideProgress();
        super.onDestroy();
    }

    /**
     * The login the client app asked for, if it named one.
     */
    @Nullable
    protected String getLoginExtra() {
        return getIntent().getStringExtra(EXTRA_LOGIN);
    }

    private String getClientPackage() {
        ComponentName caller = getCallingActivity();
        // getCallingActivity is set only when the activity was started for a result; otherwise
        // getCallingPackage is used, and that may be null too.
        return caller == null ? getCallingPackage() : caller.getPackageName();
    }

    void onAccountSelected(Account account) {
        if (presenter == null) {
            // The path of SimpleSdkAuthActivity, which has no presenter.
            showSelectedAccount(account);
            return;
        }
        presenter.selectAccount(account);
    }

    @Override
    public void showAccounts(List<Account> accountList) {
        createAccountDialog(accountList).show(getSupportFragmentManager(), ACCOUNTS_DIALOG_TAG);
    }

    /**
     * Ends the login with the answer for the client app.
     */
    @Override
    public void finishWithResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Opens the authorization page of the client for the account; without an account, a new one
     * is added first, and its page is opened then.
     */
    @Override
    public void showSelectedAccount(@Nullable Account account) {
        if (account == null) {
            // The account manager adds an account with this activity hosting its screens; the new
            // name then goes back through onAccountSelected, so with a presenter it reaches
            // selectAccount before it reaches this method.
            Authenticator.getAccountManagerWrapper(this).addAccount(Authenticator.ACCOUNT_TYPE,
                    Authenticator.AUTH_TOKEN_TYPE, null, null, this, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                String name = future.getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
                                if (name != null) {
                                    onAccountSelected(new Account(name, Authenticator.ACCOUNT_TYPE));
                                    return;
                                }
                            } catch (Exception e) {
                                LOG.e("Account was not added", e);
                            }
                            // A missing name or any exception from getResult ends with
                            // RESULT_CANCELED.
                            finishWithResult(Activity.RESULT_CANCELED, null);
                        }
                    }, null);
            return;
        }
        Uri uri = Uri.parse(oAuthParams.getAuthUrl()).buildUpon()
                .appendQueryParameter("client_id", oAuthParams.getClientId())
                .appendQueryParameter("redirect_uri", oAuthParams.getRedirectUrl())
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", oAuthParams.getScope())
                .appendQueryParameter("login_hint", account.name)
                .build();
        // The page opens in whichever app handles ACTION_VIEW, and this activity returns
        // RESULT_CANCELED to its caller right away.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void showProgress() {
        if (progress == null) {
            // Created once and then reused, so the cancel listener is attached only at creation.
            progress = new CustomProgress(this);
            // backing out of the wait answers the caller, as the end of the login does
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishWithResult(Activity.RESULT_CANCELED, null);
                }
            });
        }
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    @Override
    public void hideProgress() {
        // Also called from onDestroy, where the dialog may never have been created.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * The presenter calls it before it shows each outcome of the lookup, success included: the wait
     * is over.
     */
    @Override
    public void showError() {
        hideProgress();
    }
}
