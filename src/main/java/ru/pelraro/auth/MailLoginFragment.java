/*
 * Runs the login form of a mail account and keeps it in step with the login the activity carries
 * out. A tap on sign in checks the credentials, then sendAuthMessage packs the login, password,
 * auth type and extras into an AUTHENTICATE message for the auth callback. The activity answers
 * through onMessageHandle, where AuthResultVisitor updates the busy flag and the progress dialog
 * before the screen's own visitor runs. Credentials can also arrive from the activity through
 * applyTokens or applyServerParameters, and tasks started with runTask finish through
 * onAuthorizeComplete, which hands the result to the activity.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.request.MailServerParameters;
import ru.pelraro.auth.request.ProgressStep;
import ru.pelraro.auth.webview.TokensHolder;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.registration.ui.CustomProgress;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A login form of a mail account: the login and the password, sent to the activity as an
 * AUTHENTICATE message. The activity answers with messages, which the screen turns into its
 * progress, its errors or the next screen. Work the screen runs itself, like a check of the
 * account's IMAP servers, reports back through onAuthorizeComplete.
 */
@LogConfig(logLevel = Level.D, logTag = "MailLoginFragment")
public class MailLoginFragment extends BaseAuthFragment implements AuthMessageCallback, OnAuthorizeComplete,
        BaseAuthActivity.CredentialsConsumer {

    private static final Log LOG = Log.getLog(MailLoginFragment.class);

    /**
     * These hold the values the screen opened with, then the last credentials sent; getLogin and
     * getPassword fall back to them while the fields are null.
     */
    protected String login;
    protected String password;
    protected EditText loginField;
    protected EditText passwordField;
    protected View rootView;

    /**
     * One observable per fragment, so the dialog's listener is subscribed once however many logins
     * start, because addObserver skips duplicates.
     */
    private final ProgressObservableImpl progressObservable = new ProgressObservableImpl();
    /**
     * At most one task is kept: runTask releases the previous one, onAuthorizeComplete drops the
     * reference and onDestroy releases whatever is left.
     */
    private ProgressAsyncTask<?, ?> runningTask;
    /**
     * The dialog and its listener are made together, once, in showProgress, and are reused for
     * every later login.
     */
    private CustomProgress progressDialog;
    private CustomProgress.Listener progressListener;
    /**
     * Set when AUTHENTICATE is sent or a started message arrives; cleared on success, failure,
     * error and cancel.
     */
    private boolean authInProgress;

    /**
     * Puts the login and the extra data of the login into the arguments, so they survive the
     * screen being made again.
     */
    public void initArguments(String login, Bundle extraData) {
        // Existing arguments are reused so that keys already in them, such as the password or the
        // existing-account flag, are kept.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        arguments.putString("add_account_login", login);
        arguments.putBundle("extra_bundle_data", extraData);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseAuthActivity gets the screen registered; onDetach clears the registration so
        // the activity does not keep a detached fragment.
        if (context instanceof BaseAuthActivity) {
            ((BaseAuthActivity) context).setLoginFragment(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        if (activity instanceof BaseAuthActivity) {
            ((BaseAuthActivity) activity).setLoginFragment(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Either key may be absent, and then the field stays null and the matching input is
            // left as the layout has it.
            login = arguments.getString("add_account_login");
            password = arguments.getString("BUNDLE_PARAM_PASSWORD");
        }
    }

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.mail_login_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        loginField = rootView.findViewById(R.id.login);
        passwordField = rootView.findViewById(R.id.password);
        View signIn = rootView.findViewById(R.id.sign_in);
        // A layout from an overriding getLayoutResId may lack any of these views, so each one is
        // checked for null.
        if (signIn != null) {
            signIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
        }
        // Only non-empty values are put in, so a missing argument leaves the layout's own text or
        // hint.
        if (loginField != null && !TextUtils.isEmpty(login)) {
            loginField.setText(login);
        }
        if (passwordField != null && !TextUtils.isEmpty(password)) {
            passwordField.setText(password);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog, made with the activity, from staying up after the view
        // is gone; the dialog object itself is kept for reuse.
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Released at destroy, not at view destroy, so a running task lives through a view
        // rebuild.
        if (runningTask != null) {
            runningTask.release();
            runningTask = null;
        }
        super.onDestroy();
    }

    /**
     * The login as entered, or the one the screen was opened with before its view exists.
     */
    public String getLogin() {
        // Before onCreateView, or with a layout that has no login field, the stored login is used;
        // typed text is trimmed.
        if (loginField == null) {
            return login;
        }
        return loginField.getText().toString().trim();
    }

    protected String getPassword() {
        // Unlike the login, the typed password is returned untrimmed.
        return passwordField == null ? password : passwordField.getText().toString();
    }

    /**
     * Sends the entered credentials, once they look usable.
     */
    protected void login() {
        // The login is read once, so the type detection and the message get the same value.
        String enteredLogin = getLogin();
        if (!isCredentialsValid()) {
            showInvalidLoginError();
            return;
        }
        // The new-account flag is the negation of is_login_existing_account, which defaults to
        // false, so a screen opened without it counts as a new account.
        sendAuthMessage(enteredLogin, getPassword(), detectAuthType(enteredLogin, !isExistingAccountLogin()), getExtraBundle());
    }

    protected boolean isCredentialsValid() {
        return Authenticator.isValidCredentials(getLogin(), getPassword());
    }

    protected void showInvalidLoginError() {
        showError(getString(getInvalidLoginTextId()));
    }

    protected int getInvalidLoginTextId() {
        return R.string.invalid_login_error;
    }

    protected Authenticator.Type detectAuthType(String login, boolean isNewAccount) {
        return Authenticator.resolveType(login, null);
    }

    @Nullable
    protected Bundle getExtraBundle() {
        // extra_bundle_data is the key initArguments writes; the result is null when the screen
        // was opened without it.
        return getArguments() == null ? null : getArguments().getBundle("extra_bundle_data");
    }

    protected boolean isExistingAccountLogin() {
        return getArguments() != null && getArguments().getBoolean("is_login_existing_account", false);
    }

    protected void sendAuthMessage(String login, String password, Authenticator.Type type, Bundle extraData) {
        // Stored so that a rebuilt view, getLogin before the field exists, and
        // onInvalidCredentials all use the credentials actually sent.
        this.login = login;
        this.password = password;
        // Set before the message goes out, so isAuthInProgress is already true if the handler
        // answers during the call.
        authInProgress = true;
        Bundle data = new Bundle();
        data.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        data.putString(AccountManager.KEY_PASSWORD, password);
        data.putString(Authenticator.KEY_AUTH_TYPE, type.toString());
        // The extras travel under extra_bundle, a different key from the arguments'
        // extra_bundle_data; a null extraData is put in as null.
        data.putBundle("extra_bundle", extraData);
        getMessageHandler().onMessageHandle(new Message(Message.Id.AUTHENTICATE, data));
    }

    protected AuthMessageCallback getMessageHandler() {
        // By default the message goes to the auth callback of the base fragment; overriding this
        // sends it elsewhere.
        return getAuthCallback();
    }

    public boolean isAuthInProgress() {
        return authInProgress;
    }

    /**
     * Every message first updates the progress and errors of the form, then goes to the visitor
     * of the screen.
     */
    @Override
    public void onMessageHandle(Message message) {
        // The order matters: the state visitor clears the flag and hides the dialog first, so the
        // screen's visitor acts on a form that is no longer busy.
        message.accept(new AuthResultVisitor());
        message.accept(getMessageVisitor());
    }

    protected Message.Visitor getMessageVisitor() {
        // An empty anonymous subclass, so every message gets the BaseMessageVisitor default unless
        // a subclass supplies its own visitor.
        return new BaseMessageVisitor() {
        };
    }

    /**
     * A failed login: wrong credentials, or an error with its code.
     */
    protected void handleAuthResult(Bundle authResult) {
        // Missing values fall back: the account to the last login sent, the code to -1.
        String account = authResult.getString(AccountManager.KEY_ACCOUNT_NAME, login);
        int errorCode = authResult.getInt(AccountManager.KEY_ERROR_CODE, -1);
        if (errorCode == Authenticator.ERROR_INVALID_CREDENTIALS) {
            onInvalidCredentials();
        } else {
            onAuthError(account, authResult.getString("session_id"), errorCode);
        }
    }

    protected void onInvalidCredentials() {
        showToast(login);
    }

    /**
     * Wrong credentials for the account.
     */
    protected void showToast(String account) {
        showError(getString(R.string.invalid_login_error));
    }

    protected void onAuthError(String authAccount, String sessionId, int errorCode) {
        // A null text is passed, so for these failures the two-argument onAuthError always shows
        // the generic error; for example code 500 with session "s" still ends in showGenericError.
        onAuthError(null, errorCode);
    }

    /**
     * An error with its text, or without one the generic error.
     */
    protected void onAuthError(@Nullable String error, int errorCode) {
        if (TextUtils.isEmpty(error)) {
            showGenericError();
        } else {
            showError(error);
        }
    }

    protected void onAuthCancelByUser() {
        // Only the flag is reset; the visitor hides the dialog before calling this.
        authInProgress = false;
    }

    /**
     * The result of work the screen ran itself.
     */
    @Override
    public void onAuthorizeComplete(Bundle result) {
        // The reference is dropped first, so onDestroy will not release a task that has already
        // finished.
        runningTask = null;
        hideProgress();
        onAuthSucceeded(result);
    }

    public void onAuthSucceeded(Bundle extraData) {
        // The account name is read from the result itself, and the whole bundle goes along as
        // well.
        onAuthSuccess(extraData.getString(AccountManager.KEY_ACCOUNT_NAME), extraData);
    }

    /**
     * Hands the login to the activity, which adds the account.
     */
    protected void onAuthSuccess(String authAccount, Bundle bundleData) {
        // Cleared before the activity is told, so the flag is already false when the activity
        // moves on.
        authInProgress = false;
        Activity activity = getActivity();
        if (activity instanceof BaseAuthActivity) {
            ((BaseAuthActivity) activity).onAuthSucceeded(bundleData);
        }
    }

    /**
     * Runs the task with the progress shown; the task reports back to onAuthorizeComplete.
     */
    @SuppressWarnings("unchecked")
    protected void runTask(ProgressAsyncTask task) {
        // The new task is subscribed to the dialog before it starts, so its first progress step
        // reaches the dialog.
        if (runningTask != null) {
            runningTask.release();
        }
        runningTask = task;
        showProgress(task);
        // The cast makes the empty array the varargs array itself, so the task starts with zero
        // parameters.
        task.execute((Object[]) new String[0]);
    }

    @SuppressWarnings("unchecked")
    public void showProgress(@Nullable ProgressObservable observable) {
        Activity activity = getActivity();
        // Without an activity there is no window for the dialog, so nothing is shown and the
        // observable is not subscribed either.
        if (activity == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new CustomProgress(activity);
            // Not cancelable, so back does not close the dialog while a login runs.
            progressDialog.setCancelable(false);
            progressListener = new CustomProgress.Listener(progressDialog);
        }
        // Only a fresh show resets the text to CONNECTING; a dialog already up keeps its current
        // step.
        if (!progressDialog.isShowing()) {
            progressDialog.getTextView().setText(ProgressStep.CONNECTING.getStrRes());
            progressDialog.show();
        }
        if (observable != null) {
            // Subscribing the same listener again changes nothing on ProgressObservableImpl, whose
            // addObserver skips duplicates.
            observable.addObserver(progressListener);
        }
    }

    public void hideProgress() {
        // Thanks to the isShowing check, repeated calls from the visitor and from onDestroyView do
        // nothing after the first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected ProgressObservableImpl getProgressObservable() {
        return progressObservable;
    }

    /**
     * The tokens of a provider's sign-in page log the account in.
     */
    @Override
    public void applyTokens(TokensHolder tokens) {
        Bundle extras = new Bundle();
        extras.putString("login_extra_access_token", tokens.getAccessToken());
        // Tokens without a login take the one typed in the form; the access token goes in the
        // password slot and again in the extras under login_extra_access_token.
        String tokensLogin = TextUtils.isEmpty(tokens.getLogin()) ? getLogin() : tokens.getLogin();
        sendAuthMessage(tokensLogin, tokens.getAccessToken(), tokens.getType(), extras);
    }

    /**
     * The servers of the mailbox go with a new login of the entered credentials.
     */
    @Override
    public void applyServerParameters(MailServerParameters parameters) {
        // The extras are copied, so adding the server parameters leaves the Bundle kept in the
        // arguments unchanged.
        Bundle extras = getExtraBundle() == null ? new Bundle() : new Bundle(getExtraBundle());
        extras.putSerializable("need_send_server_params", parameters);
        String enteredLogin = getLogin();
        sendAuthMessage(enteredLogin, getPassword(), detectAuthType(enteredLogin, !isExistingAccountLogin()), extras);
    }

    /**
     * Keeps the form in step with the login the activity runs.
     */
    private class AuthResultVisitor extends BaseMessageVisitor {

        @Override
        public void onAuthStarted(Message message) {
            authInProgress = true;
            // The dialog subscribes to the screen's own observable, the same one
            // notifyProgressStarted reports through.
            showProgress(progressObservable);
        }

        @Override
        public void onAuthSucceeded(Message message) {
            authInProgress = false;
            hideProgress();
        }

        @Override
        public void onAuthCancelled(Message message) {
            hideProgress();
            // Unlike the other outcomes, the flag is reset through onAuthCancelByUser, so an
            // overriding subclass can react to the cancel.
            onAuthCancelByUser();
        }

        @Override
        public void onAuthFailed(Message message) {
            authInProgress = false;
            hideProgress();
            // Failure and error take the same path; handleAuthResult tells them apart by error
            // code, not by message type.
            handleAuthResult(message.getExtras());
        }

        @Override
        public void onAuthError(Message message) {
            authInProgress = false;
            hideProgress();
            handleAuthResult(message.getExtras());
        }
    }

    /**
     * The progress of a login the form starts: it shows the progress and passes the steps on to
     * the observers.
     */
    public class ProgressObservableImpl implements ProgressObservable<ProgressStep> {

        /**
         * The copy-on-write list lets notifyObservers iterate while observers are added or
         * removed, without a ConcurrentModificationException.
         */
        private final CopyOnWriteArrayList<ProgressListener<ProgressStep>> observers = new CopyOnWriteArrayList<>();

        public void notifyProgressStarted() {
            // showProgress subscribes the dialog's listener to this observable, so the dialog also
            // gets the CONNECTING step sent next.
            showProgress(this);
            notifyObservers(ProgressStep.CONNECTING);
        }

        @Override
        public void addObserver(ProgressListener<ProgressStep> observer) {
            // Duplicates are skipped, so showProgress can subscribe the same dialog listener on
            // every login.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        @Override
        public void removeObserver(ProgressListener<ProgressStep> observer) {
            observers.remove(observer);
        }

        @Override
        public List<ProgressListener<ProgressStep>> getObservers() {
            // The live list is returned, so changes made through it change the observers.
            return observers;
        }

        @Override
        public void notifyObservers(ProgressStep progress) {
            for (ProgressListener<ProgressStep> observer : observers) {
                observer.updateProgress(progress);
            }
        }
    }
}
