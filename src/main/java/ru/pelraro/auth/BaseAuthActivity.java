/*
 * Drives a login from screen messages to a finished account. Screens post AUTHENTICATE messages to
 * onMessageHandle, and the visitor turns them into an options bundle. startAuthenticate runs that
 * bundle in an AuthorizeTask, which calls a fresh Authenticator off the main thread.
 * onAuthorizeComplete passes the result to handleAuthResult, which either hands a success to the
 * AuthDelegate, posts the message for the next screen, or posts a failure. The delegate's
 * onAccountAdded or switchToAccount finishes with the account intent, and finish reports it, or a
 * cancellation, to the waiting AccountAuthenticatorResponse. The browser OAuth path leaves through
 * AppAuthDelegate and comes back in onActivityResult.
 */
package ru.pelraro.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import java.lang.ref.WeakReference;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.request.MailServerParameters;
import ru.pelraro.auth.webview.AppAuthTokenResponse;
import ru.pelraro.auth.webview.TokensHolder;
import ru.pelraro.logic.auth.BaseAuthDelegate;
import ru.pelraro.registration.ui.AuthDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Activity that logs accounts in. Its screens send it AUTHENTICATE messages; it runs the login
 * through the Authenticator off the main thread and answers with messages: the screens of the
 * next step, the error, or the success. A successful login is handed to the auth delegate, which
 * adds the account; the activity then ends with the account as its result, and with the result
 * of the account manager request that started it, if one did.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseAuthActivity")
public abstract class BaseAuthActivity extends BaseToolbarActivity implements AuthMessageCallback, OnAuthorizeComplete {

    private static final Log LOG = Log.getLog(BaseAuthActivity.class);

    /**
     * Request code of the AppAuth browser intent; onActivityResult routes only this code to the
     * AppAuthDelegate.
     */
    private static final int REQUEST_CODE_APP_AUTH = 3470;

    /**
     * Set from the intent when an account manager request started the activity; finish answers it
     * once and then clears it.
     */
    private AccountAuthenticatorResponse authenticatorResponse;
    /**
     * Extras of the account intent given to finishWithAccount. When finish finds this null, the
     * request is told the login was cancelled.
     */
    private Bundle authenticatorResult;
    private AuthDelegate authDelegate;
    private AuthorizeTask authorizeTask;
    /**
     * Weak, so a login screen that is gone is not kept alive. Until a screen registers, get
     * returns null and getLoginFragment falls back to the direct consumer.
     */
    private WeakReference<CredentialsConsumer> loginFragmentRef = new WeakReference<>(null);
    private AppAuthDelegate appAuthDelegate;
    /**
     * Options of the last login started; the direct consumer copies them to repeat the same login
     * with server parameters added.
     */
    private Bundle lastAuthOptions;

    /**
     * The screen that takes credentials which another screen obtained, like the tokens of a
     * provider's sign-in page or the servers of a mailbox.
     */
    public interface CredentialsConsumer {

        void applyTokens(TokensHolder tokens);

        void applyServerParameters(MailServerParameters parameters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // onRequestContinued tells the account manager that its request is still being handled
        // while the user goes through the screens.
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }
        // Subclasses can override createDelegate to supply another delegate.
        authDelegate = createDelegate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A login still running is released when the activity goes away; startAuthenticate does
        // the same before replacing a task.
        if (authorizeTask != null) {
            authorizeTask.release();
        }
    }

    @NonNull
    protected AuthDelegate createDelegate() {
        return new BaseAuthDelegate<BaseAuthActivity>();
    }

    public AuthDelegate getAuthDelegate() {
        return authDelegate;
    }

    @Override
    public void onMessageHandle(Message message) {
        message.accept(new AuthActivityVisitor());
    }

    /**
     * Called by a login screen while it is shown, so credentials another screen obtains reach it.
     */
    public void setLoginFragment(@Nullable CredentialsConsumer loginFragment) {
        loginFragmentRef = new WeakReference<>(loginFragment);
    }

    /**
     * The login screen shown last; without one, the activity takes the credentials itself and
     * logs in with them.
     */
    @NonNull
    protected CredentialsConsumer getLoginFragment() {
        CredentialsConsumer loginFragment = loginFragmentRef.get();
        // A new direct consumer is made on each call; the only state it uses is the activity's
        // lastAuthOptions.
        return loginFragment != null ? loginFragment : new DirectCredentialsConsumer();
    }

    protected void startAuthenticate(@Nullable String login, @Nullable String password, Authenticator.Type type) {
        startAuthenticate(login, password, type, null);
    }

    /**
     * Starts the login; a login still running is dropped. The screens learn the start from an
     * ON_AUTH_STARTED message.
     */
    protected void startAuthenticate(@Nullable String login, @Nullable String password, Authenticator.Type type,
                                     @Nullable Bundle extras) {
        // The extras are copied, so the caller's bundle is never changed. Login and password are
        // added only when given, so extras already carrying KEY_ACCOUNT_NAME keep it when login is
        // null.
        Bundle options = extras == null ? new Bundle() : new Bundle(extras);
        if (login != null) {
            options.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        }
        if (password != null) {
            options.putString(AccountManager.KEY_PASSWORD, password);
        }
        // Stored as a string; the visitor and the direct consumer turn it back into a type with
        // Type.valueOf.
        options.putString(Authenticator.KEY_AUTH_TYPE, type.toString());
        // Kept before the task starts, so a later server-parameters retry repeats exactly these
        // options.
        lastAuthOptions = options;
        if (authorizeTask != null) {
            authorizeTask.release();
        }
        authorizeTask = new AuthorizeTask(this, getApplicationContext(), options);
        // The start message is posted before execute, so the screens show the start before any
        // result can come back.
        onMessageHandle(new Message(Message.Id.ON_AUTH_STARTED, options));
        authorizeTask.execute();
    }

    /**
     * Opens the provider's sign-in page of an OAuth account type; the login then goes on from the
     * page's answer.
     */
    protected void startWebView(String accountType, @Nullable String login) {
        // No password is sent. The account type string must equal the name of an
        // Authenticator.Type constant, or valueOf throws IllegalArgumentException.
        startAuthenticate(login, null, Authenticator.Type.valueOf(accountType));
    }

    @Override
    public void onAuthorizeComplete(Bundle result) {
        // Cleared first, so onDestroy no longer releases a task that has already finished.
        authorizeTask = null;
        handleAuthResult(result);
    }

    /**
     * Turns the result of a login into the next step: the success, a screen the user has to go
     * through, or the error.
     */
    protected void handleAuthResult(Bundle result) {
        // A token means success even if the bundle also carries an intent or an error code. The
        // error codes are compared only when neither key is present.
        if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
            onAuthSucceeded(result);
        } else if (result.containsKey(AccountManager.KEY_INTENT)) {
            handleAuthIntent((Intent) result.getParcelable(AccountManager.KEY_INTENT), result);
        } else if (result.getInt(AccountManager.KEY_ERROR_CODE) == Authenticator.ERROR_INVALID_CREDENTIALS) {
            onMessageHandle(new Message(Message.Id.ON_AUTH_FAILED, result));
        } else if (result.getInt(AccountManager.KEY_ERROR_CODE) == AccountManager.ERROR_CODE_CANCELED) {
            onMessageHandle(new Message(Message.Id.ON_AUTH_CANCELLED, result));
        } else {
            onMessageHandle(new Message(Message.Id.ON_AUTH_ERROR, result));
        }
    }

    private void handleAuthIntent(Intent intent, Bundle result) {
        // getExtras may be null; the empty bundle then falls through every check to the final
        // generic-error branch.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // The first matching key wins. Each of these keys holds a nested bundle, which becomes the
        // payload of its START message.
        if (extras.containsKey("login_extra_google_refresh_token")) {
            onMessageHandle(new Message(Message.Id.START_GOOGLE_AUTH, extras.getBundle("login_extra_google_refresh_token")));
        } else if (extras.containsKey("login_extra_yahoo_refresh_token")) {
            onMessageHandle(new Message(Message.Id.START_YAHOO_AUTH, extras.getBundle("login_extra_yahoo_refresh_token")));
        } else if (extras.containsKey("login_extra_yandex_refresh_token")) {
            onMessageHandle(new Message(Message.Id.START_YANDEX_AUTH, extras.getBundle("login_extra_yandex_refresh_token")));
        } else if (extras.containsKey("login_extra_outlook_refresh_token")) {
            onMessageHandle(new Message(Message.Id.START_OUTLOOK_AUTH, extras.getBundle("login_extra_outlook_refresh_token")));
        } else if (extras.containsKey("login_extra_second_step")) {
            onMessageHandle(new Message(Message.Id.START_SECOND_STEP, extras.getBundle("login_extra_second_step")));
        } else if (extras.containsKey("com.my.auth.PICK_ACCOUNT")) {
            onMessageHandle(new Message(Message.Id.START_PICK_ACCOUNT, extras.getBundle("com.my.auth.PICK_ACCOUNT")));
        } else if (extras.containsKey("login_extra_registration")) {
            // Registration opens as its own activity. This class's onActivityResult acts only on
            // the AppAuth code, so nothing here follows its return.
            startActivityForResult((Intent) extras.getParcelable("login_extra_registration"), 3466);
        } else if (extras.containsKey("sms_code_status")) {
            // Whether the extras contain an error code, not what the code is, decides between the
            // fail and success messages.
            Message.Id id = extras.containsKey(AccountManager.KEY_ERROR_CODE)
                    ? Message.Id.ON_SMS_CODE_SEND_FAIL : Message.Id.ON_SMS_CODE_SEND_SUCCESS;
            onMessageHandle(new Message(id, extras));
        } else {
            // The login screen itself: the credentials were not enough.
            onMessageHandle(new Message(Message.Id.ON_AUTH_ERROR, result));
        }
    }

    /**
     * The delegate adds the account and then calls onAccountAdded, or switchToAccount for an
     * account the app already had.
     */
    protected void onAuthSucceeded(Bundle loginResult) {
        // The success message goes out before the delegate runs, so screens can react before the
        // account is added and the activity finishes.
        onMessageHandle(new Message(Message.Id.ON_AUTH_SUCCEEDED, loginResult));
        authDelegate.onAuthSucceeded(this, loginResult);
    }

    public void onAccountAdded() {
        finishWithAccount(getAuthorizationIntentData());
    }

    public void switchToAccount(String accountName) {
        // The account name is not used; the result is the delegate's intent data, the same as in
        // onAccountAdded.
        finishWithAccount(getAuthorizationIntentData());
    }

    protected void finishWithAccount(Intent data) {
        // A null intent leaves authenticatorResult unset. finish then reports a cancellation to
        // the account manager request, even though the activity result is RESULT_OK.
        if (data != null) {
            authenticatorResult = data.getExtras();
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The result of the activity after the login: the name and type of the account.
     */
    @Nullable
    public Intent getAuthorizationIntentData() {
        return authDelegate.getAuthorizationIntentData();
    }

    /**
     * The account manager request that opened the activity gets the account, or hears that the
     * login was cancelled.
     */
    @Override
    public void finish() {
        // Cleared after answering, so a second call to finish does not answer the same response
        // twice.
        if (authenticatorResponse != null) {
            if (authenticatorResult != null) {
                authenticatorResponse.onResult(authenticatorResult);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            authenticatorResponse = null;
        }
        super.finish();
    }

    /**
     * The Google sign-in in the browser, with the OAuth client from the extras.
     */
    protected AppAuthDelegate createAppAuthDelegate(Bundle extras) {
        // Kept in a field because the browser result returns through onActivityResult, which needs
        // the same extras.
        appAuthDelegate = new AppAuthDelegate(extras);
        return appAuthDelegate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this code that arrives while no delegate is set is ignored.
        if (requestCode == REQUEST_CODE_APP_AUTH && appAuthDelegate != null) {
            appAuthDelegate.handleAuthorizationResult(this, resultCode, data);
        }
    }

    private class AuthActivityVisitor extends BaseMessageVisitor {

        @Override
        public void onAuthenticate(Message message) {
            Bundle data = message.getExtras();
            // A screen that finished the login itself, like the second step page, sends the token.
            if (data.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                BaseAuthActivity.this.onAuthSucceeded(data);
                return;
            }
            String typeName = data.getString(Authenticator.KEY_AUTH_TYPE);
            // Without a stored type, Authenticator.resolveType picks one from the account name.
            // For example, a message with only a login and a password goes through resolveType.
            Authenticator.Type type = TextUtils.isEmpty(typeName)
                    ? Authenticator.resolveType(data.getString(AccountManager.KEY_ACCOUNT_NAME), null)
                    : Authenticator.Type.valueOf(typeName);
            // Anything under extra_bundle rides along as extras and is copied by
            // startAuthenticate.
            startAuthenticate(data.getString(AccountManager.KEY_ACCOUNT_NAME), data.getString(AccountManager.KEY_PASSWORD),
                    type, data.getBundle("extra_bundle"));
        }
    }

    /**
     * Used when no login screen is shown: the tokens or servers are sent with a new login of the
     * same account.
     */
    private class DirectCredentialsConsumer implements CredentialsConsumer {

        @Override
        public void applyTokens(TokensHolder tokens) {
            Bundle extras = new Bundle();
            // The access token goes both into the extras and into the password slot of the new
            // login.
            extras.putString("login_extra_access_token", tokens.getAccessToken());
            startAuthenticate(tokens.getLogin(), tokens.getAccessToken(), tokens.getType(), extras);
        }

        @Override
        public void applyServerParameters(MailServerParameters parameters) {
            // Copies the last options, so the earlier login's name, password and type are repeated
            // with the server parameters added. With no earlier login, it starts from an empty
            // bundle and the DEFAULT type.
            Bundle options = lastAuthOptions == null ? new Bundle() : new Bundle(lastAuthOptions);
            options.putSerializable("need_send_server_params", parameters);
            // The copied options are also passed as extras, so every key of the earlier login,
            // extra ones included, is sent again.
            startAuthenticate(options.getString(AccountManager.KEY_ACCOUNT_NAME), options.getString(AccountManager.KEY_PASSWORD),
                    Authenticator.Type.valueOf(options.getString(Authenticator.KEY_AUTH_TYPE, Authenticator.Type.DEFAULT.name())),
                    options);
        }
    }

    /**
     * Runs the login in the Authenticator of this process, off the main thread.
     */
    private static class AuthorizeTask extends ProgressAsyncTask<Bundle, Object> {

        private final Context context;
        private final Bundle options;

        AuthorizeTask(OnAuthorizeComplete onAuthorizeComplete, Context context, Bundle options) {
            super(onAuthorizeComplete);
            this.context = context;
            this.options = options;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Copied again, so the Authenticator can change its bundle without touching the
                // one the activity kept in lastAuthOptions.
                return new Authenticator(context).authenticate(new Bundle(options));
            } catch (NetworkErrorException e) {
                LOG.e("Login failed", e);
                // A network failure becomes an ordinary result bundle with a connection error
                // code, and it reaches handleAuthResult like any other result.
                Bundle result = new Bundle();
                result.putInt(AccountManager.KEY_ERROR_CODE, Authenticator.ERROR_CONNECTION_FAILED);
                // The message is stored as a string resource id, not as text.
                result.putInt(AccountManager.KEY_ERROR_MESSAGE, R.string.connection_failed);
                return result;
            }
        }
    }

    /**
     * The OAuth2 authorization code flow of AppAuth in the browser; the tokens it ends with go to
     * the activity as an AUTHENTICATE_OAUTH message.
     */
    public static class AppAuthDelegate {

        private final Bundle extras;

        AppAuthDelegate(Bundle extras) {
            this.extras = extras;
        }

        public void startAuthorization(Activity activity) {
            // The endpoints, client id, redirect uri and scope are all read from the extras given
            // to createAppAuthDelegate.
            AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                    Uri.parse(extras.getString("oauth2_auth_url")), Uri.parse(extras.getString("oauth2_token_url")));
            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(configuration,
                    extras.getString("oauth2_client_id"), ResponseTypeValues.CODE, Uri.parse(extras.getString("oauth2_redirect_uri")))
                    .setScope(extras.getString("oauth2_scope"));
            String loginHint = extras.getString("oauth2_login_hint");
            // An empty hint is left out of the request rather than sent blank.
            if (!TextUtils.isEmpty(loginHint)) {
                builder.setLoginHint(loginHint);
            }
            AuthorizationService service = new AuthorizationService(activity);
            // The answer comes back to the activity's onActivityResult under
            // REQUEST_CODE_APP_AUTH.
            activity.startActivityForResult(service.getAuthorizationRequestIntent(builder.build()), REQUEST_CODE_APP_AUTH);
        }

        void handleAuthorizationResult(final BaseAuthActivity activity, int resultCode, @Nullable Intent data) {
            AuthorizationResponse response = data == null ? null : AuthorizationResponse.fromIntent(data);
            // A browser flow that did not end with RESULT_OK, and an OK result without a response,
            // both count as a cancellation.
            if (resultCode != Activity.RESULT_OK || response == null) {
                LOG.w("Authorization is not finished: " + (data == null ? null : AuthorizationException.fromIntent(data)));
                activity.onMessageHandle(new Message(Message.Id.ON_AUTH_CANCELLED, extras));
                return;
            }
            // The login hint also serves as the login of the tokens; it is null when the extras
            // have none.
            final String login = extras.getString("oauth2_login_hint");
            final AuthorizationService service = new AuthorizationService(activity);
            // The authorization code is exchanged for tokens, with the client secret posted in the
            // request body.
            service.performTokenRequest(response.createTokenExchangeRequest(),
                    new ClientSecretPost(extras.getString("oauth2_secret_id")),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(@Nullable TokenResponse tokenResponse,
                                                            @Nullable AuthorizationException exception) {
                            // Disposed first in both outcomes, since this service was made only
                            // for this exchange.
                            service.dispose();
                            if (tokenResponse == null) {
                                LOG.e("Token exchange failed", exception);
                                activity.onMessageHandle(new Message(Message.Id.ON_AUTH_ERROR, extras));
                                return;
                            }
                            TokensHolder tokens = new TokensHolder(new AppAuthTokenResponse(tokenResponse),
                                    Authenticator.Type.OAUTH, login);
                            // The extras travel with the tokens, so whoever handles the message
                            // still has the OAuth settings.
                            activity.onMessageHandle(new Message(Message.Id.AUTHENTICATE_OAUTH, extras, tokens));
                        }
                    });
        }
    }
}
