/*
 * Hosts the account login flow: it picks a first screen from the launch intent, swaps login
 * fragments in one container and routes results back to them. On create, a LoginFlowNavigator
 * decides whether to call initLoginFlow, which shows the service chooser and then lets navigate
 * read the intent extras to open a service login fragment, an OAuth web view or nothing. Messages
 * handled by the base activity go to LoginUIVisitor, which opens the matching screen, and then to
 * the current fragment. A successful login result opens the welcome activity; its Done finishes
 * with the stored account, and its result 2 restarts the flow from the chooser on the next resume.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator.Type;
import ru.pelraro.auth.EmailServiceResources.MailServiceResources;
import ru.pelraro.auth.request.MailServerParameters;
import ru.pelraro.auth.webview.MailCodeAuthFragment;
import ru.pelraro.auth.webview.MailSecondStepFragment;
import ru.pelraro.auth.webview.NativeGoogleSignInFragment;
import ru.pelraro.auth.webview.OutlookOauth2AccessTokenFragment;
import ru.pelraro.auth.webview.TokensHolder;
import ru.pelraro.auth.webview.YahooOauth2AccessTokenFragment;
import ru.pelraro.auth.webview.YandexOauth2AccessTokenFragment;
import ru.pelraro.registration.ui.DoregistrationFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoginActivity")
public abstract class LoginActivity extends BaseAuthActivity implements AnimationStateProvider, BaseAuthFragment.ErrorDisplay,
        FragmentNavigatorInterface, LoginFragmentInitializer, LoginFragmentSearcher, LoginStateInfo,
        LoginSuggestFragment.LoginSuggestInterface, LoginSuggestFragment.LoginSuggestSettingsSelector {
    private final static Log log = Log.getLog(LoginActivity.class);
    /**
     * Created at most once per instance, by getOrCreateNavigator, which onCreate calls before
     * restoring or starting the flow.
     */
    protected LoginFlowNavigator loginFlowNavigator;
    /**
     * Reported by isAnimating; clearBackStack turns it off only while it pops every entry.
     */
    private boolean animationsEnabled = true;
    /**
     * Set when the welcome screen returns result 2 and consumed by the next onResume, so the flow
     * restarts once.
     */
    private boolean returnedFromWelcome;
    /**
     * The result intent the welcome screen was opened for; finishWithAccount receives it when that
     * screen returns RESULT_OK.
     */
    private Intent welcomedAccount;
    /**
     * Service type of the last login fragment shown; onAuthSucceeded writes it into the login
     * result, and it stays null if no login fragment was shown.
     */
    private String serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLoginView();
        // The layout must be set before the navigator runs, because the chooser is committed
        // synchronously into a container of this layout.
        setContentView(getLayoutResId());
        initActionBar();

        loginFlowNavigator = getOrCreateNavigator();
        loginFlowNavigator.restoreOrStartFlow(savedInstanceState);
    }

    @Override
    public boolean shouldMoveToRegistration() {
        // A missing extra counts as false; when it is true, the navigator skips initLoginFlow and
        // so never runs navigate.
        return getIntent().getBooleanExtra("move_to_reg_params", false);
    }

    @Analytics
    private void logLoginView() {
        Map<String, String> outMap = new LinkedHashMap<>();
        // getExtraFrom may return null, and String.valueOf then stores "null", so a launch without
        // extra_login_from logs From = "null".
        outMap.put("From", String.valueOf(getExtraFrom()));
        // A DummyContext instance logs nothing; the map built above is dropped.
        if ((Object) this instanceof DummyContext) {
            return;
        }
        AnalyticsLogger.getEventLogger(this).logEvent("Login_View", outMap);
    }

    @Keep
    private String getExtraFrom() {
        // Stays null when there are no extras or the key is absent; getString also yields null for
        // a key holding a non-string value.
        String from = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("extra_login_from")) {
            from = extras.getString("extra_login_from");
        }
        return from;
    }

    protected LoginFlowNavigator createNavigator() {
        return new LoginFlowNavigatorImpl(this, this);
    }

    /**
     * createNavigator, which subclasses may override, is called here only while no navigator
     * exists yet.
     */
    protected LoginFlowNavigator getOrCreateNavigator() {
        if (loginFlowNavigator == null) {
            loginFlowNavigator = createNavigator();
        }

        return loginFlowNavigator;
    }

    @Override
    public void initLoginFlow() {
        // The chooser goes in first; login fragments opened by navigate go onto the back stack
        // above it, so Back returns to the chooser.
        showServiceChooserIfNeeded();
        navigate(this.getIntent());
    }

    @Override
    public boolean showServiceChooserIfNeeded() {
        // The chooser is shown unless the intent sets skip_service_chooser to true; the return
        // value says whether it was shown.
        boolean isChooserVisible = !getIntent().getBooleanExtra("skip_service_chooser", false);
        if (isChooserVisible) {
            initServiceChooser();
            showLoginSuggest(R.id.an);
        }
        return isChooserVisible;
    }


    public void showLoginSuggest(@IdRes int layoutResId) {
        // Skipped when a suggest fragment is already registered under its tag, so repeated calls
        // add no duplicate.
        if (findLoginSuggestFragment() == null) {
            LoginSuggestFragment loginSuggestFragment = createLoginSuggestFragment();
            LoginSuggestFragmentAccessor accessor = new LoginSuggestFragmentAccessor(loginSuggestFragment, getSuggestSettings());
            if (accessor.isSmartSuggestEnabled()) {
                // Added next to other fragments rather than replacing them, and only when the
                // accessor reports smart suggest as enabled; executePendingTransactions makes it
                // findable by tag right away.
                getSupportFragmentManager().beginTransaction().add(layoutResId, loginSuggestFragment, getLoginSuggestTag()).commit();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * By default this replaces the container with the chooser, synchronously and without a back
     * stack entry.
     */
    protected void initServiceChooser() {
        replaceWithServiceChooser();
    }

    protected int getLayoutResId() {
        return R.layout.j;
    }

    /**
     * A null or unknown type gives false, because each comparison starts from the constant.
     */
    private boolean isOauthType(String accountType) {
        return Type.OUTLOOK_OAUTH.toString().equals(accountType) ||
                Type.YAHOO_OAUTH.toString().equals(accountType) ||
                Type.YANDEX_OAUTH.toString().equals(accountType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the earlier intent, since setIntent isn't called here; only
        // another view event is logged.
        logLoginView();
    }

    boolean hasGoogleAccounts() {
        // A null array or an empty one both count as no Google accounts.
        Account[] accountsByType = Authenticator.getAccountManagerWrapper(getApplicationContext()).getAccountsByType("com.google");
        return accountsByType != null && accountsByType.length > 0;
    }

    protected boolean isGoogleAccountAvailable() {
        return hasGoogleAccounts();
    }

    public void loginWithService(MailServiceResources res) {
        // The domain checks run before the enum switch, so a resource matching Microsoft, Yahoo or
        // Yandex never reaches the GOOGLE or MYCOM cases; any other value shows the fragment for
        // res.getService() on the back stack.
        if (res.isMicrosoftDomain(this)) {
            loginMicrosoft(res);
        } else if (res.isYahooDomain()) {
            loginYahoo();
        } else if (res.isYandexDomain()) {
            loginYandex();
        } else
            switch (res) {
                case GOOGLE:
                    loginGoogle();
                    break;
                case MYCOM:
                    loginMyCom();
                    break;
                default:
                    showServiceFragment(res.getService(), true);
                    break;
            }
    }

    protected void loginMicrosoft(MailServiceResources res) {
        log.d("loginMicrosoft()");
        showLoginFragment(createMicrosoftFragment(), res.getService(), true);
    }

    protected void loginYahoo() {
        log.d("loginYahoo()");
        // Yahoo and Yandex go straight to startAuthenticate with no login fragment, passing null
        // for both leading arguments.
        startAuthenticate(null, null, Type.YAHOO_OAUTH);
    }

    protected void loginYandex() {
        log.d("loginYandex()");
        startAuthenticate(null, null, Type.YANDEX_OAUTH);
    }

    protected void loginMyCom() {
        showLoginFragment(createMyComFragment(), "LOGIN_TO_MYCOM_DOMAIN", true);
    }

    protected void showServiceFragment(String service, boolean addToStack) {
        showLoginFragment(createFragmentForService(service), service, addToStack);
    }

    /**
     * Must return the login fragment for a service key; navigate passes "LOGIN_TO_OTHER_DOMAIN"
     * here as well as keys taken from the intent.
     */
    protected abstract Fragment createFragmentForService(String service);

    protected void loginToGoogleDomain() {
        showLoginFragment(createGoogleFragment(), "LOGIN_TO_GOOGLE_DOMAIN", true);
    }

    private void showLoginFragment(Fragment loginFragment, String serviceType, boolean addToStack) {
        // Remembered so that onAuthSucceeded can add it to the login result.
        this.serviceType = serviceType;
        Bundle loginArguments = new Bundle();
        loginArguments.putString("EMAIL_SERVICE_TYPE", serviceType);
        // The values are copied from the current intent, which navigate replaces first; missing
        // keys are handled inside AuthUtil.
        AuthUtil.copyString(loginArguments, getIntent().getExtras(), "mailru_accountType");
        AuthUtil.copyString(loginArguments, getIntent().getExtras(), "add_account_login");
        AuthUtil.copyBoolean(loginArguments, getIntent().getExtras(), "is_login_existing_account");
        AuthUtil.copyByteArray(loginArguments, getIntent().getExtras(), "proxy_auth_restore_params");
        loginFragment.setArguments(loginArguments);
        // Must follow the copies: it blanks the intent's values, so a later navigate on the same
        // intent finds them empty and doesn't open this login again.
        clearIntentExtras();
        // addToStack arrives as the animated flag; the fragment goes on the back stack either way.
        showFragmentAnimated(loginFragment, addToStack);
    }

    private void clearIntentExtras() {
        // The values are set to empty strings rather than removed; TextUtils.isEmpty and
        // isOauthType treat "" as absent, so navigate then reaches its final branch.
        getIntent().putExtra("mailru_accountType", "");
        getIntent().putExtra("add_account_login", "");
        getIntent().putExtra("is_login_existing_account", false);
    }

    protected abstract Fragment createMyComFragment();

    protected abstract Fragment createGoogleFragment();

    protected abstract Fragment createMicrosoftFragment();

    protected abstract ServiceChooserFragment createServiceChooserFragment();

    protected abstract LoginSuggestFragment createLoginSuggestFragment();


    protected Fragment createSecondStepFragment() {
        return new MailSecondStepFragment();
    }

    protected DoregistrationFragment createRegistrationFragment() {
        return new DoregistrationFragment();
    }

    @Override
    public void navigate(Intent startIntent) {
        // This is set first because showLoginFragment copies its extras from getIntent().
        setIntent(startIntent);
        String service = startIntent.getStringExtra("EMAIL_SERVICE_TYPE");
        String accountType = startIntent.getStringExtra("mailru_accountType");
        String login = startIntent.getStringExtra("add_account_login");
        boolean isRegisteredMycomService = startIntent.getBooleanExtra("REGISTER_NEW_MYCOM_ACCOUNT", false);
        boolean skipChooser = startIntent.getBooleanExtra("skip_service_chooser", false);
        // The branches are tried in order and the first match wins. For example, an OAuth account
        // type with an empty login and the chooser not skipped opens the other-domain login
        // fragment, and with a login it calls startWebView. A service with an empty login, the
        // chooser shown and an empty account type reaches the last branch and only blanks the
        // extras.
        if ("LOGIN_TO_MYCOM_DOMAIN".equals(service) ||
                isRegisteredMycomService) {
            loginMyCom();
        } else if (isOauthType(accountType)) {
            if (TextUtils.isEmpty(login) && !skipChooser) {
                showServiceFragment("LOGIN_TO_OTHER_DOMAIN", false);
            } else {
                startWebView(accountType, login);
            }
        } else if (!TextUtils.isEmpty(service) && (!TextUtils.isEmpty(login) || skipChooser)) {
            showServiceFragment(service, false);
        } else if (!TextUtils.isEmpty(accountType)) {
            showServiceFragment("LOGIN_TO_OTHER_DOMAIN", false);
        } else {
            clearIntentExtras();
        }
    }

    public void showMailCodeAuth(Bundle arguments) {
        showFragmentWithArgs(new MailCodeAuthFragment(), arguments);
    }


    /**
     * Replaces any arguments already set on the fragment.
     */
    public void showFragmentWithArgs(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void showFragment(Fragment fragment) {
        showFragmentAnimated(fragment, true);
    }

    /**
     * animated only selects the enter and exit animations; the fragment always goes on the back
     * stack under login_fragment_tag.
     */
    public void showFragmentAnimated(Fragment fragment, boolean animated) {
        showFragmentWithBackStack(fragment, animated, true);
    }

    public void showFragmentWithBackStack(Fragment fragment, boolean animated, boolean addToBackStack) {
        replaceFragment(fragment, animated, addToBackStack, "login_fragment_tag");
    }

    public void replaceFragment(Fragment fragment, boolean animated, boolean addToBackStack, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            fragmentTransaction.setCustomAnimations(R.anim.c, R.anim.a,
                    R.anim.d, R.anim.b);
        } else {
            // Without animation, enter and exit are 0 (none), but the pop animations stay, so
            // going back still animates.
            fragmentTransaction.setCustomAnimations(0, 0,
                    R.anim.d, R.anim.b);
        }
        // The tag doubles as the back stack name below, and findCurrentFragment looks the fragment
        // up by that name.
        fragmentTransaction.replace(R.id.am, fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        // Allowed even after state is saved; the transaction runs later on the main thread, not
        // before this returns.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showServiceChooser() {
        showServiceChooserFragment(true, true);
    }

    public void showServiceChooserFragment(boolean animated, boolean addToBackStack) {
        // Reuses an existing chooser instance, so only one exists under its tag.
        replaceFragment(getServiceChooserOrDefault(), animated, addToBackStack, "service_chooser_fragment_tag");
    }

    public void replaceWithServiceChooser() {
        Fragment fragment = getServiceChooserOrDefault();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.am, fragment, "service_chooser_fragment_tag");
        // commitNow finishes before returning and never joins the back stack, so the chooser is
        // the base screen that findCurrentFragment falls back to when the stack is empty.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    @Override
    public boolean isAnimating() {
        return animationsEnabled;
    }

    public void loginGoogle() {
        log.d("loginGoogle()");
        // With at least one device account of type com.google, this opens the Google login
        // fragment; with none, it starts OAuth authentication directly.
        if (isGoogleAccountAvailable()) {
            loginToGoogleDomain();
        } else {
            startAuthenticate(null, null, Type.OAUTH);
        }
    }

    static Intent createLoginIntent(String serviceType, String packageName) {
        Intent res = new Intent();
        res.setPackage(packageName);
        // A null or any other type gets the generic login action; only "LOGIN_TO_MYCOM_DOMAIN"
        // gets the SMS action.
        if (serviceType != null && serviceType.equals("LOGIN_TO_MYCOM_DOMAIN")) {
            res.setAction("com.my.auth.LOGIN_SMS");
        } else {
            res.setAction("ru.pelraro.auth.LOGIN");
        }
        return res;
    }

    @Override
    protected void onToolbarBackClicked() {
        hideKeyboard(this);
        FragmentManager manager = getSupportFragmentManager();
        // Each tap pops one screen; with an empty stack, leaving only the chooser, the activity
        // finishes.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    @Nullable
    protected OnBackPressedCallback findBackPressedCallback() {
        Fragment currentFragment = findCurrentFragment();
        // Null when no fragment is found or the current one doesn't implement the callback.
        return currentFragment instanceof OnBackPressedCallback ? (OnBackPressedCallback) currentFragment : null;
    }

    @Override
    public String getAccountType() {
        return getAuthDelegate().getAccountType();
    }

    @Override
    public String getScreenName() {
        return "SelectService";
    }

    @Override
    @Nullable
    public Fragment findWelcomeFragment() {
        FragmentManager manager = getSupportFragmentManager();
        return manager.findFragmentByTag("login_welcome_fragment_tag");
    }

    @Nullable
    public LoginSuggestFragment findLoginSuggestFragment() {
        // The tag comes from getLoginSuggestTag, the same tag used when the fragment is added; the
        // cast assumes anything under that tag is a LoginSuggestFragment.
        return (LoginSuggestFragment) getSupportFragmentManager().findFragmentByTag(getLoginSuggestTag());
    }

    @Nullable
    public Fragment findServiceChooserFragment() {
        FragmentManager manager = getSupportFragmentManager();
        return manager.findFragmentByTag("service_chooser_fragment_tag");
    }

    @Nullable
    public Fragment findCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // For example, two entries give index 1, and that entry's name, such as
        // login_fragment_tag, is looked up as a fragment tag; -1 means an empty stack and falls
        // back to the chooser, which may itself be null.
        int lastStackElement = fragmentManager.getBackStackEntryCount() - 1;
        if (lastStackElement < 0) {
            return findServiceChooserFragment();
        }

        String currentFragmentTag = fragmentManager.getBackStackEntryAt(lastStackElement).getName();
        Fragment currentLoginFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
        // An entry name with no fragment under that tag also falls back to the chooser.
        if (currentLoginFragment == null) {
            return findServiceChooserFragment();
        }

        return currentLoginFragment;
    }

    private Fragment getServiceChooserOrDefault() {
        Fragment fragment = findServiceChooserFragment();
        return fragment == null ? createServiceChooserFragment() : fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration's success opens the welcome screen (request 192) as the login's own does;
        // its Done (RESULT_OK) ends the login with the account the welcome screen was opened for,
        // its "Add account" (result 2) restarts the flow in onResume; all other results go to the
        // fragment.
        if (isLoginSuccessResult(requestCode, resultCode)) {
            startWelcome(data);
        } else if (requestCode == 192 && resultCode == Activity.RESULT_OK) {
            finishWithAccount(welcomedAccount);
        } else if (requestCode == 192 && resultCode == 2) {
            // The restart waits for onResume through this flag; the From value set here is what
            // the view event in restartLoginFlow reports.
            returnedFromWelcome = true;
            getIntent().putExtra("extra_login_from", "Welcome");
        } else {
            dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The account just added gets the welcome screen; its Done ends the login as the success does.
     */
    @Override
    public void onAccountAdded() {
        startWelcome(getAuthorizationIntentData());
    }

    private void startWelcome(Intent accountResult) {
        // Kept so that the welcome screen's Done can finish with this account.
        welcomedAccount = accountResult;
        // accountResult must not be null; all its extras are passed along, and its account name is
        // also passed under the welcome key.
        Intent welcome = new Intent().setClassName(this, "ru.pelraro.ui.WelcomeActivity").putExtras(accountResult)
                .putExtra("welcome_screen_account_key", accountResult.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        // The result comes back to onActivityResult with request 192.
        startActivityForResult(welcome, 192);
    }

    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment;
        // Request codes claimed by LoginSuggestFragment go to it even when another fragment is on
        // top; when no target fragment is found, the result is dropped.
        if (LoginSuggestFragment.isAuthRequestCode(requestCode)) {
            fragment = findLoginSuggestFragment();
        } else {
            fragment = findCurrentFragment();
        }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromWelcome) {
            // The flag is cleared before restarting, so each welcome return restarts the flow
            // once.
            returnedFromWelcome = false;
            restartLoginFlow();
        }
    }

    private void restartLoginFlow() {
        // The stack is emptied first so the chooser set next is the only screen; the view is then
        // logged with the From value set on the welcome return.
        clearBackStack();
        showDefaultScreen();
        logLoginView();
    }

    /**
     * Subclasses may override this to show a different base screen.
     */
    protected void showDefaultScreen() {
        replaceWithServiceChooser();
    }

    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Off during the pops so isAnimating reports false, then turned back on afterwards.
        animationsEnabled = false;
        while (fm.getBackStackEntryCount() > 0) {
            // Each pop runs synchronously, so the count drops every time and the loop ends.
            fm.popBackStackImmediate();
        }
        animationsEnabled = true;
    }

    @Override
    public void switchToAccount(String accountName) {
        log.d("switchToAccount " + accountName);
        super.switchToAccount(accountName);
    }

    @Override
    public void onMessageHandle(Message message) {
        super.onMessageHandle(message);
        // The visitor opens screens first; the current fragment, looked up afterwards, gets the
        // same message if it implements AuthMessageCallback.
        message.accept(new LoginUIVisitor());
        Fragment currentFragment = findCurrentFragment();
        if (currentFragment instanceof AuthMessageCallback) {
            ((AuthMessageCallback) currentFragment).onMessageHandle(message);
        }
    }

    @Override
    protected void onAuthSucceeded(Bundle loginResult) {
        // Puts null if no login fragment was shown during this activity's life.
        loginResult.putString("EMAIL_SERVICE_TYPE", serviceType);
        super.onAuthSucceeded(loginResult);
    }

    protected void startGoogleSignIn(Bundle extras) {
        // A missing use_native extra counts as true, so native sign-in is the default; false
        // starts authorization through the app-auth delegate.
        if (extras.getBoolean("use_native", true)) {
            showFragmentWithArgs(new NativeGoogleSignInFragment(), extras);
        } else {
            startAppAuth(extras);
        }
    }

    private void startAppAuth(Bundle extras) {
        createAppAuthDelegate(extras).startAuthorization(this);
    }

    protected void startYahooOauth(Bundle loginArguments) {
        showFragmentWithArgs(new YahooOauth2AccessTokenFragment(), loginArguments);
    }

    protected void startYandexOauth(Bundle loginArguments) {
        showFragmentWithArgs(new YandexOauth2AccessTokenFragment(), loginArguments);
    }

    protected void startOutlookOauth(Bundle loginArguments) {
        showFragmentWithArgs(new OutlookOauth2AccessTokenFragment(), loginArguments);
    }

    private String getLoginSuggestTag() {
        return getString(R.string.at);
    }

    @Override
    public void onLoginFlowReady() {
    }

    protected void applyLoginSuggestSettings() {
        // Re-checks the suggest settings against the fragment found by tag; the accessor decides
        // whether to remove it.
        new LoginSuggestFragmentAccessor(findLoginSuggestFragment(), getSuggestSettings()).removeFragmentIfNeeded();
    }

    @Override
    public void clearError() {
    }

    private boolean isLoginSuccessResult(int requestCode, int resultCode) {
        // For example, request 3465 with result 14 gives true, while request 192 always gives
        // false, so the welcome results are checked after this.
        return (resultCode == Activity.RESULT_OK || resultCode == 14) &&
                (requestCode == 3465 || requestCode == 3466);
    }

    /**
     * Maps each message kind to a screen or a login call; the payload casts assume each kind
     * carries the matching type and throw ClassCastException otherwise.
     */
    private class LoginUIVisitor extends BaseMessageVisitor {
        @Override
        public void authenticateOauth(Message message) {
            getLoginFragment().applyTokens((TokensHolder) message.getPayload());
        }

        @Override
        public void startSendServerSettings(Message message) {
            getLoginFragment().applyServerParameters((MailServerParameters) message.getPayload());
        }

        @Override
        public void startLoginScreen(Message message) {
            loginWithService((MailServiceResources) message.getPayload());
        }

        @Override
        public void startGoogleAuth(Message message) {
            startGoogleSignIn(message.getExtras());
        }

        @Override
        public void startYahooAuth(Message message) {
            startYahooOauth(message.getExtras());
        }

        @Override
        public void startYandexAuth(Message message) {
            startYandexOauth(message.getExtras());
        }

        @Override
        public void startOutlookAuth(Message message) {
            startOutlookOauth(message.getExtras());
        }

        @Override
        public void startSecondStep(Message message) {
            showFragmentWithArgs(createSecondStepFragment(), message.getExtras());
        }

        @Override
        public void startCodeAuth(Message message) {
            showMailCodeAuth(message.getExtras());
        }

        @Override
        public void startDoregistration(Message message) {
            showFragmentWithArgs(createRegistrationFragment(), message.getExtras());
        }
    }
}
