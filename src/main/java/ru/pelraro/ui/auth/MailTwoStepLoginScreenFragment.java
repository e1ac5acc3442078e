/*
 * Runs a two-step login: the user enters a login on the first step and a password on the second,
 * with a TwoStepAuthPresenter deciding which step to show and this fragment acting as its view.
 * The presenter is created in onCreate, attached in onCreateView before the view is wired up, and
 * detached in onDestroyView. Each presenter call to showStep looks up the matching ScreenState in
 * the screens map and calls reset on it. reset switches the layouts, buttons, error delegate and
 * keyboard listener for that step. Clicks are forwarded to the presenter.
 * TwoStepLoginMessageVisitor reacts to authentication messages by moving to the password step or
 * by replacing this screen with a full MailLoginScreenFragment.
 */
package ru.pelraro.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.my.mail.R;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseLoginScreenFragment;
import ru.pelraro.auth.BaseMessageVisitor;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.auth.DefaultErrorDelegate;
import ru.pelraro.auth.ErrorDelegate;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.ServiceChooserFragment;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator.AvatarSize;
import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.ui.KeyboardVisibilityHelper;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.uikit.view.FontButton;
import ru.pelraro.util.BuildVariantHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;

/**
 * Two-step login screen: the login is entered first, the password on a second step.
 */
@LogConfig(logLevel = Level.D, logTag = "MailTwoStepLoginScreenFragment")
public class MailTwoStepLoginScreenFragment extends BaseLoginScreenFragment implements BaseToolbarActivity.OnBackPressedCallback,
        TwoStepAuthPresenter.LoginFlowInitiator, TwoStepAuthPresenter.View {

    private static final Log LOG = Log.getLog(MailTwoStepLoginScreenFragment.class);

    /**
     * Runs on the main looper and is used to post the password-field keyboard request. onDetach
     * clears its queue, so a posted request cannot run after the fragment is detached.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onAttach from the host, which must implement MyComInitiator.
     * startExternalRegistration uses it to hand registration over to the host.
     */
    private MailTwoStepLoginScreenFragment.MyComInitiator comInitiator;
    /**
     * Points to the same object as presenter (assigned in onCreate). It is used only to report
     * login error codes.
     */
    private AnalyticsDelegate analyticsDelegate;

    protected View loginLayout;
    /**
     * Shows errors for the login step in error_login_first_step. Password steps use the inherited
     * errorDelegate instead, so each step clears and shows only its own error text.
     */
    protected ErrorDelegate errorDelegate2;
    private View passwordLayout;
    private ImageView avatarView;
    protected View signInSmsButton;
    protected View addAccountContainer;
    protected TwoStepAuthPresenter presenter;
    /**
     * One ScreenState per step, filled in the constructor. A step without an entry makes
     * showStep and showInvalidLogin fail with a null dereference.
     */
    protected EnumMap<TwoStepAuthPresenter.View.Step, ScreenState> screens = new EnumMap<>(TwoStepAuthPresenter.View.Step.class);
    private TextView emailView;
    private ViewGroup buttonsContainer;
    protected FontButton proceedButton;
    protected KeyboardVisibilityHelper keyboardHelper;
    /**
     * Installed only while LoginScreen is active. It hides the add-account container while the
     * soft keyboard is visible and shows it again when the keyboard hides.
     */
    protected KeyboardVisibilityHelper.KeyboardVisibilityListener keyboardListener = new MailTwoStepLoginScreenFragment.HideCreateAccountListener();

    /**
     * Attached to both the user container and the title image in onCreateView.
     */
    private final View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onMissClick();
        }
    };

    protected final View.OnClickListener addAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onCreateAccountClicked();
        }
    };

    /**
     * Attached to restorePasswordButton. It passes the last login that failed, not the current
     * field text, to the presenter.
     */
    protected final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onRestorePasswordClicked(getLastFailedLogin());

        }
    };

    private final View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onProceedClicked();
        }
    };

    /**
     * The presenter is notified first, and then the base class login starts with the current
     * credentials.
     */
    private final View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSignInClicked();
            login();
        }
    };

    /**
     * Clears any login-step error before submitting, so a stale message is not left next to the
     * new attempt.
     */
    protected void onProceedClicked() {
        errorDelegate2.onError();
        presenter.submitLogin(getLogin());
    }

    /**
     * Attaching to a host that does not implement MyComInitiator fails here with
     * IllegalStateException instead of failing later when registration is requested.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MailTwoStepLoginScreenFragment.MyComInitiator) {
            comInitiator = (MailTwoStepLoginScreenFragment.MyComInitiator) context;
        } else {
            throw new IllegalStateException("Host must implements MyComInitiator interface");
        }
    }

    @Override
    public void onDetach() {
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResId reads the presenter's theme, so the presenter has to exist before the
        // view is built.
        presenter = createAuthPresenter();
        analyticsDelegate = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.updateFocusedField();
    }

    /**
     * Uses the application context and the DEFAULT theme. The method is protected, so a subclass
     * can return another presenter, and through it another layout.
     */
    protected TwoStepAuthPresenter createAuthPresenter() {
        return new TwoStepAuthPresenterImpl(getContext()
                .getApplicationContext(), this, TwoStepAuthPresenter.View.Theme.DEFAULT);
    }

    /**
     * The constructor fills screens, so every ScreenState exists before any presenter callback can
     * look one up.
     */
    public MailTwoStepLoginScreenFragment() {
        createScreens();
    }

    /**
     * Maps five steps to their screen states. The three SMS and no-restore variants build on
     * PasswordScreen and change only button visibility or order after its reset.
     */
    protected void createScreens() {
        screens.put(TwoStepAuthPresenter.View.Step.PASSWORD, new MailTwoStepLoginScreenFragment.PasswordScreen());
        screens.put(TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE, new MailTwoStepLoginScreenFragment.PasswordWithoutRestore());
        screens.put(TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS, new MailTwoStepLoginScreenFragment.PasswordWithSmsScreen());
        screens.put(TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS_REVERSED, new MailTwoStepLoginScreenFragment.PasswordWithSmsScreenReversed());

        screens.put(TwoStepAuthPresenter.View.Step.LOGIN, new MailTwoStepLoginScreenFragment.LoginScreen());
    }

    /**
     * Without network, only an error is shown. External-registration builds hand off to the host
     * through comInitiator, and other builds open the service chooser with the source "LoginView".
     */
    @Override
    public void openRegistration() {
        if (NetworkUtils.hasInternet(getActivity().getApplicationContext())) {
            if (BuildVariantHelper.isExternalRegistration()) {
                startExternalRegistration();
            } else {
                ServiceChooserFragment.startRegistrationFrom(getActivity(), "LoginView");
            }
        } else {
            showError(getString(R.string.registration_unavailable));
        }
    }

    /**
     * Does nothing when there is no fragment manager. Otherwise it hides the keyboard before
     * popping, so the keyboard does not stay open over the previous screen.
     */
    @Override
    public void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            BaseToolbarActivity.hideKeyboard(getActivity());
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onAuthCancelByUser() {
        super.onAuthCancelByUser();
        // After the base cancel handling, every request pending in RequestArbiter is cancelled
        // too.
        Locator.locate(getActivity().getApplicationContext(), RequestArbiter.class).cancelAll();
    }

    @Override
    protected Message.Visitor getMessageVisitor() {
        return new MailTwoStepLoginScreenFragment.TwoStepLoginMessageVisitor();
    }

    @Override
    protected int getLayoutResId() {
        return presenter.getTheme().getLayoutId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        keyboardHelper = KeyboardVisibilityHelper.create(getActivity());

        // The view is attached before the field lookups and before startAuth below, because
        // startAuth can call back into showStep or setFocusedField at once.
        presenter.attachView(this);

        loginLayout = view.findViewById(R.id.two_step_login_layout);
        passwordLayout = view.findViewById(R.id.two_step_password_layout);
        // Drops any focus-change listener on the login field. Focus on this screen is then driven
        // only by setFocusedField and the screen states.
        loginField.setOnFocusChangeListener(null);
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        addAccountContainer = view.findViewById(R.id.add_account_container);
        signInSmsButton = view.findViewById(R.id.sign_in_sms);
        signInSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCodeAuthClicked();
            }
        });
        buttonsContainer = (ViewGroup) view.findViewById(R.id.login_buttons_container);
        // Created before the listeners below are wired and before startAuth, because the first
        // showStep reset calls errorDelegate2.onError.
        errorDelegate2 = createLoginErrorDelegate(view);
        emailView = (TextView) view.findViewById(R.id.user_email);
        proceedButton = (FontButton) view.findViewById(R.id.proceed_to_pass);
        addAccountContainer.setOnClickListener(addAccountClickListener);
        restorePasswordButton.setOnClickListener(retryClickListener);
        view.findViewById(R.id.user_container).setOnClickListener(userClickListener);
        view.findViewById(R.id.login_title_image_layout).setOnClickListener(userClickListener);
        view.findViewById(R.id.sign_in).setOnClickListener(signInClickListener);
        proceedButton.setOnClickListener(proceedClickListener);
        // State is restored before startAuth, so a recreated screen resumes from its saved state.
        // On a first creation savedInstanceState is null.
        presenter.restoreState(savedInstanceState);
        presenter.startAuth(presetLogin, getArguments());
        return view;
    }

    protected ErrorDelegate createLoginErrorDelegate(View view) {
        return new DefaultErrorDelegate((TextView) view.findViewById(R.id.error_login_first_step));
    }

    /**
     * The base class hook for moving to the password input goes through the presenter, which
     * decides the next step from the login.
     */
    @Override
    protected void showPasswordInput() {
        presenter.submitLogin(getLogin());
    }

    @Override
    public void onPause() {
        super.onPause();

        // A session restore is scheduled with the current login only when isStopped reports false
        // at pause time.
        if (!isStopped()) {
            presenter.scheduleSessionRestore(getLogin());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    protected void onInvalidCredentials() {
        super.onInvalidCredentials();
        presenter.onInvalidCredentials();
    }

    /**
     * After the base handling, the numeric error code is reported through the presenter as
     * analytics delegate.
     */
    @Override
    protected void onAuthError(String s, int errorCode) {
        super.onAuthError(s, errorCode);
        analyticsDelegate.trackLoginError(errorCode);
    }

    /**
     * New accounts are checked against the new-login suppressed OAuth pattern, and existing ones
     * against the general OAuth suppress pattern. Both patterns are read from the current
     * configuration.
     */
    @Override
    protected Authenticator.Type detectAuthType(String login, boolean isNewAccount) {
        return Authenticator.resolveType(login, null, isNewAccount ? ConfigurationRepository.getInstance(getContext()).getConfiguration().getNewLoginSuppressedOauthPattern() : ConfigurationRepository.getInstance(getContext()).getConfiguration().getOAuthSuppressPattern());
    }

    @Override
    protected void retryWithSavedCredentials() {
        // The login-account trace is started before the base retry, so the trace covers the whole
        // retried login.
        final PerformanceMonitor performanceMonitor = PerformanceMonitor.fromContext(getContext());
        performanceMonitor.getLoginAccountTrace().start();
        super.retryWithSavedCredentials();
    }

    @Override
    public void updateLogin(String email) {
        loginField.setText(email);
    }

    /**
     * login is stored before reset because the screen states read it for the email label, the
     * avatar URL and the login field.
     */
    @Override
    public void showStep(String login, Step screenStep) {
        this.login = login;
        screens.get(screenStep).reset();
    }

    @Override
    public void showInvalidLogin(TwoStepAuthPresenter.View.Step screenStep) {
        // Skipped when the fragment has no activity. Every step shows the same invalid-login text,
        // through that step's own error delegate.
        if (getActivity() != null) {
            BaseToolbarActivity.hideKeyboard(getActivity());
            screens.get(screenStep).showError(getResources().getString(R.string.error_sms_email_invalid));
        }
    }

    @Override
    public void showProgress() {
        // The cast selects the ProgressObservable overload of showProgress with no observable.
        showProgress((ProgressObservable) null);
    }

    @Override
    public void showRestoreScreen() {
        hideProgress();
    }

    /**
     * Opens the restore-access page of the configuration in the browser, for the given login.
     */
    @Override
    public void openRestorePassword(String login) {
        String url = ConfigurationRepository.getInstance(getContext()).getConfiguration().getRestoreAccessUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(login)) {
            uri.appendQueryParameter("email", login);
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }

    @Override
    public void showDomainNotSupported() {
        // Always reported on the LOGIN screen, that is through errorDelegate2, whichever step is
        // visible.
        screens.get(TwoStepAuthPresenter.View.Step.LOGIN).showError(getString(R.string.domain_not_supported));
    }

    @Override
    protected String getExtraUrl() {
        ConfigurationRepository configurationRepository = Locator.from(getContext()).locate(ConfigurationRepository.class);
        return configurationRepository.getConfiguration().getLoginUrl();
    }

    @Override
    public void openCodeAuth(String s) {
        startCodeAuth(s);
    }

    /**
     * Both back paths return true, so the event is always consumed and the presenter decides
     * whether to go back a step or leave.
     */
    @Override
    public boolean handleToolbarBack() {
        presenter.goBack();
        return true;
    }

    @Override
    public boolean handleHardwareBack() {
        presenter.onHardwareBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the helper created in onCreateView. It then detaches the presenter, so later
        // presenter callbacks do not reach views that are gone.
        keyboardHelper.unregister();
        presenter.detachView();
    }

    @Override
    public void startOAuthLogin() {
        login();
    }

    /**
     * The OAuth login starts before logging. The event carries action OAuthLogin and the provider
     * name, where String.valueOf turns a null type into "null". It is not sent when the activity
     * is a DummyContext.
     */
    @Analytics
    @Override
    public void startExternalLogin(@Analytics.Param Authenticator.Type type) {
        loginWithOAuth(type);
        final FragmentActivity activity = getActivity();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("OAuthLogin"));
        params.put("provider", String.valueOf(type));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("Login_Action", params);
        }
    }

    @Override
    public void startExternalRegistration() {
        comInitiator.onRegistrationRequested();
    }

    /**
     * Field views are looked up by id in rootView each time. Enum values other than LOGIN and
     * PASSWORD are ignored.
     */
    @Override
    public void setFocusedField(TwoStepAuthPresenter.FocusedField field) {
        switch (field) {
            case LOGIN:
                View loginView = rootView.findViewById(R.id.login);
                showKeyboard(loginView);
                break;
            case PASSWORD:
                View passwordView = rootView.findViewById(R.id.password);
                showKeyboard(passwordView);
                break;
        }
    }

    /**
     * Focus is requested before showSoftInput, because the input method shows the keyboard for the
     * view that has focus.
     */
    @Override
    protected void showKeyboard(View loginView) {
        loginView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) loginView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(loginView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void showGenericError() {
        super.showGenericError();
    }

    /**
     * No authenticator type is treated as OAuth by this screen.
     */
    @Override
    protected boolean isOAuthType(Authenticator.Type authType) {
        return false;
    }

    @Override
    protected String getAccountType() {
        // Also passed as mailru_accountType when the visitor opens a full login screen.
        return "com.my.mail";
    }

    @Override
    protected String getExtraFrom() {
        return "second_step";
    }

    /**
     * Must be implemented by the hosting activity; onAttach enforces it.
     */
    public interface MyComInitiator {
        void onRegistrationRequested();
    }

    /**
     * Both handlers run only while the fragment is added and has a fragment manager. A message
     * that arrives after the screen has left is dropped.
     */
    public class TwoStepLoginMessageVisitor extends BaseMessageVisitor {
        @Override
        public void onNeedSwitchToPassword(Message message) {
            if (isAdded() && getFragmentManager() != null) {
                showStep(message.getExtras().getString("authAccount"), TwoStepAuthPresenter.View.Step.PASSWORD);
            }
        }

        @Override
        public void onNeedSendServerSettings(Message message) {
            if (isAdded() && getFragmentManager() != null) {
                // This screen is popped first, and then the full login screen is shown in its
                // place, carrying the server parameters from the message.
                getFragmentManager().popBackStack();
                openLoginScreen(message);
            }
        }

        protected void openLoginScreen(Message message) {
            LoginActivity activity = (LoginActivity) getActivity();
            MailLoginScreenFragment fragment = new MailLoginScreenFragment();
            fragment.setArguments(createLoginArguments(message));
            activity.showFragmentAnimated(fragment, false);
        }

        /**
         * Carries the current service type, account type, login and password, marks the account as
         * not existing, and nests the message extras under need_send_server_params.
         */
        protected Bundle createLoginArguments(Message message) {
            Bundle args = new Bundle();
            args.putString("EMAIL_SERVICE_TYPE", getServiceResources().toString());
            args.putString("mailru_accountType", getAccountType());
            args.putString("add_account_login", login);
            args.putString("BUNDLE_PARAM_PASSWORD", password);
            args.putBoolean("is_login_existing_account", false);
            args.putBundle("need_send_server_params", message.getExtras());
            return args;
        }
    }

    public class HideCreateAccountListener implements KeyboardVisibilityHelper.KeyboardVisibilityListener {
        @Override
        public void onKeyboardShown() {
            addAccountContainer.setVisibility(View.GONE);
        }

        @Override
        public void onKeyboardHidden() {
            addAccountContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PasswordScreen.reset shows the restore button, so this step hides it again after calling
     * super.
     */
    public class PasswordWithoutRestore extends PasswordScreen {
        @Override
        public void reset() {
            super.reset();
            restorePasswordButton.setVisibility(View.GONE);
        }
    }

    public class PasswordWithSmsScreen extends PasswordScreen {
        @Override
        public void reset() {
            super.reset();
            // super.reset has just hidden the SMS button. Here it is shown again only when the
            // build variant allows SMS sign-in.
            signInSmsButton.setVisibility(BuildVariantHelper.isSmsSignInAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Puts the SMS button above the regular sign-in button.
     */
    private class PasswordWithSmsScreenReversed extends PasswordWithSmsScreen {

        @Override
        public void reset() {
            super.reset();
            View firstButton = buttonsContainer.getChildAt(0);
            View secondButton = buttonsContainer.getChildAt(1);
            // The swap happens only in the default order. After one swap the children are
            // sign_in_sms, sign_in, the check fails, and repeated resets leave the order
            // unchanged.
            if (firstButton.getId() == R.id.sign_in && secondButton.getId() == R.id.sign_in_sms) {
                reorderButtons(firstButton, secondButton);
            }
        }

        /**
         * Both buttons are removed and added back in reverse. sign_in, now second, gets the button
         * top margin, and sign_in_sms, now first, gets zero. Their existing layout params are kept
         * when they are re-added.
         */
        private void reorderButtons(View firstButton, View secondButton) {
            buttonsContainer.removeAllViews();
            ViewGroup.MarginLayoutParams marginLayoutParams1 = (ViewGroup.MarginLayoutParams) firstButton.getLayoutParams();
            marginLayoutParams1.topMargin = getResources().getDimensionPixelSize(R.dimen.two_step_login_button_margin);
            ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) secondButton.getLayoutParams();
            marginLayoutParams2.topMargin = 0;
            buttonsContainer.addView(secondButton);
            buttonsContainer.addView(firstButton);
        }
    }

    /**
     * Shared base for all password steps. Subclasses call super.reset and then adjust buttons.
     */
    public class PasswordScreen implements ScreenState {

        @Override
        public void reset() {
            // The keyboard listener is removed so the add-account container stays hidden on
            // password steps even when the keyboard closes.
            keyboardHelper.setListener(null);
            loginField.clearFocus();
            errorDelegate.onError();
            loginLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            signInSmsButton.setVisibility(View.GONE);
            // Clears any earlier password, so returning to this step never shows a previous entry.
            passwordField.setText("");
            addAccountContainer.setVisibility(View.GONE);
            emailView.setText(login);
            restorePasswordButton.setVisibility(View.VISIBLE);
            focusPasswordField();
            loadAvatar();
        }

        private void focusPasswordField() {
            // Posted rather than called directly, so focus and the keyboard are requested after
            // the current main-thread work that switches the layouts has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(passwordField);
                }
            });
        }

        @Override
        public void showError(String error) {
            // Password-step errors go to the inherited errorDelegate, not to errorDelegate2.
            errorDelegate.onErrorMessage(error);
        }


        private void loadAvatar() {
            final RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .circleCrop();

            final AvatarUrlCreator avatarUrlCreator = Locator.from(getContext()).locate(AvatarUrlCreator.class);
            // The avatar is requested for the login stored by showStep, at 180x180.
            String url = avatarUrlCreator.createUrl(login, null, AvatarSize.IMAGE_SIZE_180x180.getSize());
            // Glide is given the application context, with a placeholder and a circle crop as
            // defaults for this request.
            Glide.with(getContext()
                    .getApplicationContext())
                    .applyDefaultRequestOptions(options)
                    .load(url)
                    .into(avatarView);
        }
    }

    public class LoginScreen implements ScreenState {
        @Override
        public void reset() {
            // The keyboard is requested first, and then the login layout is shown with the stored
            // login.
            focusLoginField();
            loginLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
            loginField.setText(login);
            // Moves the cursor to the end of the text; for the login user@mail, which has 9
            // characters, the selection is 9.
            loginField.setSelection(loginField.getText().length());
            addAccountContainer.setVisibility(View.VISIBLE);
            errorDelegate2.onError();
            restorePasswordButton.setVisibility(View.VISIBLE);
            // The listener is installed last, once the add-account container has been made
            // visible.
            keyboardHelper.setListener(keyboardListener);
        }

        @Override
        public void showError(String error) {
            errorDelegate2.onErrorMessage(error);
        }

        /**
         * Protected so a subclass can change how the login field gets focus.
         */
        protected void focusLoginField() {
            showKeyboard(loginField);
        }
    }

}
