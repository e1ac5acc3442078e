/*
 * Drives a two-step sign-in screen. The presenter normalises and checks the typed login, asks
 * CodeAuthDelegate which second step the account supports, and moves the view to the matching
 * password, SMS or code step. Its shared state is the current step, the accepted login and the
 * theme; setStep stores a new step, shows it and logs a view event. The callbacks that answer the
 * availability request each hide the progress shown before it. Most actions also send an analytics
 * event carrying the current step, skipped whenever the context is a DummyContext.
 */
package ru.pelraro.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseLoginScreenFragment;
import ru.pelraro.auth.CodeAuthDelegate;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper;
import ru.pelraro.logic.navigation.restoreauth.TwoStepAuthParams;
import ru.pelraro.util.BuildVariantHelper;

public class TwoStepAuthPresenterImpl implements CodeAuthDelegate.SecondStepAvailabilityListener, AnalyticsDelegate, TwoStepAuthPresenter {

    /**
     * Used as the view before attachView and again after detachView, so calls on view never need
     * a null check.
     */
    private static final View stubView = new StubView();

    protected final Context context;
    /**
     * Starts at LOGIN; navigateBack treats every other step as one move away from LOGIN.
     */
    protected View.Step step = View.Step.LOGIN;
    protected View view = stubView;
    private View.Theme theme;
    private LoginFlowInitiator loginFlowInitiator;
    /**
     * Null until a login is accepted, restored or passed to startAuth; showLoginError sets it to
     * "", so readers may see null or an empty string.
     */
    private String enteredLogin;

    protected TwoStepAuthPresenterImpl(Context context, LoginFlowInitiator loginFlowInitiator, View.Theme theme) {
        this.context = context;
        this.loginFlowInitiator = loginFlowInitiator;
        this.theme = theme;
    }

    @Override
    public void attachView(View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = stubView;
    }

    @Analytics
    @Override
    public void onRestorePasswordClicked(@Nullable @Analytics.Param String passwordFiledValue) {
        // The view is opened before the event is built, so navigation happens even when the event
        // is skipped.
        view.openRestorePassword(getEnteredLogin());
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Action", String.valueOf("RestorePassword"));
        parameters.put("step", String.valueOf(getCurrentStep()));


        // Each field gets its own evaluator, and isDisabled is read straight after that field's
        // evaluate call; shouldBeLocked is true if either read was true.
        BaseLoginScreenFragment.ForgotPassButtonEvaluator evaluator = new BaseLoginScreenFragment.ForgotPassButtonEvaluator();
        parameters.put("withemail", String.valueOf(evaluator.evaluate(getEnteredLogin())));
        boolean shouldBeLocked = evaluator.isDisabled();
        evaluator = new BaseLoginScreenFragment.ForgotPassButtonEvaluator();
        parameters.put("passwError", String.valueOf(evaluator.evaluate(passwordFiledValue)));
        shouldBeLocked = shouldBeLocked || evaluator.isDisabled();

        // the event is sent only when neither the login nor the password locks the button
        if (!(context instanceof DummyContext) && !shouldBeLocked) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Action", parameters);
        }
    }

    @Analytics
    @Override
    public void onCreateAccountClicked() {
        view.openRegistration();
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Action", String.valueOf("click"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("CreateMailAcc_Action", parameters);
        }
    }

    @Analytics
    @Override
    public void onMissClick() {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Action", String.valueOf("missclick"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Action", parameters);
        }
    }

    @Override
    public View.Theme getTheme() {
        return theme;
    }

    @Override
    public void updateFocusedField() {
        // Only LOGIN focuses the login field; every password-type step focuses the password field.
        if (step == View.Step.LOGIN) {
            view.setFocusedField(FocusedField.LOGIN);
        } else {
            view.setFocusedField(FocusedField.PASSWORD);
        }
    }

    @Analytics
    @Override
    public void onInvalidCredentials() {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Error", String.valueOf("invalid_login_or_password"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Error", parameters);
        }
    }

    @Analytics
    @Override
    public void trackLoginError(@Analytics.Param int errorCode) {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("step", String.valueOf(getCurrentStep()));
        parameters.put("Error", String.valueOf(errorCode));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Error", parameters);
        }
    }

    @Override
    public void startAuth(@Nullable String currentEnteredLogin, Bundle returnParams) {
        // Restored TwoStepAuthParams win. Otherwise a non-empty login is submitted at once, and an
        // empty one only re-shows the current step.
        if (!restoreFromParams(currentEnteredLogin, returnParams)) {
            continueLogin(currentEnteredLogin);
        }
    }

    protected void continueLogin(@Nullable String login) {
        if (!TextUtils.isEmpty(login)) {
            submitLogin(login);
        } else {
            // Re-showing the unchanged step still logs a PassAuth_View event through setStep.
            setStep(step);
        }
    }

    private boolean restoreFromParams(@Nullable String currentEnteredLogin, Bundle returnParams) {
        ReturnParams params = ReturnParams.fromBundle(returnParams);
        // The login is stored even when the method then returns false; continueLogin will submit
        // it anyway.
        if (!TextUtils.isEmpty(currentEnteredLogin)) {
            enteredLogin = currentEnteredLogin;
        }
        if (params instanceof TwoStepAuthParams) {
            // The stored name is the one startSessionRestore wrote with step.name(), so valueOf
            // rebuilds the same constant; a name matching no constant makes valueOf throw
            // IllegalArgumentException.
            setStep(View.Step.valueOf(((TwoStepAuthParams) params).getStep()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void submitLogin(String typedLogin) {
        // The sign-in event is logged before any check, so rejected logins are counted as well.
        trackSignIn();
        loginWithEmail(typedLogin);
    }

    protected void loginWithEmail(String typedLogin) {
        String login = appendDefaultDomain(typedLogin);
        // The restore is scheduled before validation, so it records the current step even for a
        // login that is then rejected.
        scheduleSessionRestore(login);
        if (!Authenticator.MailAddressValidator.isValid(login)) {
            showLoginError();
            return;
        }
        // This check reads the text as typed, not the form with the appended domain, and applies
        // only when the build enables domain checks.
        if (DomainUtils.isExcludedDomain(typedLogin) && BuildVariantHelper.isDomainCheckEnabled()) {
            view.showDomainNotSupported();
            return;
        }
        // enteredLogin is updated only after both checks above have passed.
        enteredLogin = login;
        Authenticator.Type type = Authenticator.resolveType(enteredLogin, null);
        // OAuth logins leave this flow through loginFlowInitiator without showing progress or
        // sending the availability request.
        if (type.isOAuth()) {
            startOAuth();
            return;
        }
        view.showProgress();
        // The answer comes back through one of this presenter's listener callbacks, and each of
        // them hides the progress shown here.
        new CodeAuthDelegate(context).requestSecondStepAvailability(login, this);
    }

    @Analytics
    private void trackSignIn() {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Action", String.valueOf("signin"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Action", parameters);
        }
    }

    @Analytics
    protected void trackSignInLocked(@Analytics.Param boolean lockFlag) {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Action", String.valueOf("signin"));
        parameters.put("step", String.valueOf(getCurrentStep()));
        parameters.put("isButtonLocked", String.valueOf(lockFlag));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Action", parameters);
        }
    }

    @Override
    public void scheduleSessionRestore(String login) {
        Context context = getContext();
        // With no context or an empty login, nothing is scheduled.
        if (context == null || TextUtils.isEmpty(login)) {
            return;
        }
        startSessionRestore(context, login);
    }

    private void startSessionRestore(Context context, String login) {
        boolean hasAccount = AuthUtil.hasAccounts(context, "com.my.mail");
        // The step is saved by name; restoreFromParams later turns that name back into the step.
        TwoStepAuthParams params = new TwoStepAuthParams(step.name(), login, EmailServiceResources.MailServiceResources.MAILRU,
                Authenticator.Type.DEFAULT, hasAccount);
        new SessionRestoreHelper(context).scheduleRestore(params);
    }

    private void startOAuth() {
        loginFlowInitiator.startOAuthLogin();
    }

    private String appendDefaultDomain(String login) {
        // An empty login is returned unchanged, so the validator rejects it next.
        if (TextUtils.isEmpty(login) || login.contains("@")) {
            return login;
        }
        String loginWithDomain = login + EmailServiceResources.MailServiceResources.MAILRU_DEFAULT.getDefaultDomain();
        view.updateLogin(loginWithDomain);
        return loginWithDomain;
    }

    @Analytics
    @Override
    public void onSignInClicked() {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Action", String.valueOf("signin"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Action", parameters);
        }
    }

    @Analytics
    @Override
    public void onHardwareBack() {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("type", String.valueOf("system"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AuthNavigationBack_Action", parameters);
        }

        navigateBack();
    }

    @Analytics
    @Override
    public void goBack() {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("type", String.valueOf("toolbar"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AuthNavigationBack_Action", parameters);
        }

        navigateBack();
    }

    @Keep
    private View.Step getCurrentStep() {
        return step;
    }

    private void navigateBack() {
        // Back on LOGIN closes the screen. From any other step it returns to LOGIN directly,
        // without setStep, so no PassAuth_View event is logged.
        switch (step) {
            case LOGIN:
                view.close();
                break;
            default:
                View.Step previousStep = View.Step.LOGIN;
                step = previousStep;
                view.showStep(getEnteredLogin(), previousStep);
                break;
        }
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        // These keys must match the ones read in restoreState.
        outState.putSerializable("step", step);
        outState.putSerializable("theme", theme);
        outState.putString("login", enteredLogin);
    }

    @Override
    public void restoreState(@Nullable Bundle inState) {
        // A null bundle, as on first creation, keeps the constructor and field defaults.
        if (inState == null) {
            return;
        }

        // Bundle returns null for absent keys, so a bundle lacking these entries replaces the
        // current values with null.
        step = (View.Step) inState.getSerializable("step");
        enteredLogin = inState.getString("login");
        theme = (View.Theme) inState.getSerializable("theme");
    }

    @Analytics
    @Override
    public void onCodeAuthClicked() {
        // The login passed on may be null or empty if none has been accepted yet.
        view.openCodeAuth(getEnteredLogin());
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("action", String.valueOf("click"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("OneTimeCode_Action", parameters);
        }
    }

    public Context getContext() {
        return context;
    }

    @Keep
    String getEnteredLogin() {
        return enteredLogin;
    }

    @Override
    public void onMailDomainFallback() {
        view.hideProgress();
        setStep(View.Step.PASSWORD);
    }

    @Override
    public void onNonMailDomain() {
        view.hideProgress();
        setStep(View.Step.PASSWORD_WITHOUT_RESTORE);
    }

    @Override
    public void onSmsAuthAvailable() {
        view.hideProgress();

        // The immediate-code flag decides between opening code auth at once and offering a
        // password step.
        if (getTwoStepConfig().isImmediateCodeAuthEnabled()) {
            loginWithImmediateCode();
        } else {
            chooseFallbackStep();
        }
    }

    @Analytics
    private void loginWithImmediateCode() {
        view.openCodeAuth(getEnteredLogin());
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("action", String.valueOf("ImmediateCodeAuth"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Action", parameters);
        }
    }

    @Override
    public void onCodeAuthUnavailable() {
        view.hideProgress();
        chooseFallbackStep();
    }

    private void chooseFallbackStep() {
        // Without SMS fallback the plain PASSWORD step is shown.
        if (getTwoStepConfig().isSmsFallbackEnabled()) {
            showPasswordWithSms();
        } else {
            setStep(View.Step.PASSWORD);
        }
    }

    protected void showPasswordWithSms() {
        // TOP gives PASSWORD_WITH_SMS; any other position gives the reversed layout.
        if (getTwoStepConfig().getLoginButtonPosition() == Configuration.TwoStepAuth.LoginButtonPosition.TOP) {
            setStep(View.Step.PASSWORD_WITH_SMS);
        } else {
            setStep(View.Step.PASSWORD_WITH_SMS_REVERSED);
        }
    }

    private Configuration.TwoStepAuth getTwoStepConfig() {
        // The configuration is looked up again on every call, so flag changes apply to the next
        // decision.
        return ConfigurationRepository.getInstance(getContext()).getConfiguration().getTwoStepAuth();
    }

    @Analytics
    protected void setStep(@Analytics.Param View.Step newStep) {
        step = newStep;
        // The view gets the current enteredLogin together with the step, and the event below
        // records the new step with a fixed serviceType.
        view.showStep(enteredLogin, newStep);
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("serviceType", String.valueOf("MAILRU"));
        parameters.put("step", String.valueOf(newStep));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("PassAuth_View", parameters);
        }
    }

    @Override
    public void onPushAuthAvailable() {
        view.hideProgress();
        // Push availability is handled in the same way as an invalid login.
        showLoginError();
    }

    @Override
    public void onProviderAuthType(Authenticator.Type type) {
        view.hideProgress();
        // With external login disabled, provider accounts fall back to the password step without
        // restore.
        if (getTwoStepConfig().isExternalLoginEnabled()) {
            loginFlowInitiator.startExternalLogin(type);
        } else {
            setStep(View.Step.PASSWORD_WITHOUT_RESTORE);
        }
    }

    @Analytics
    private void showLoginError() {
        // The login is cleared first, so the re-shown step gets an empty login and later readers
        // get "".
        enteredLogin = "";
        // The step is copied before setStep; since the same value is passed back, the step itself
        // does not change and only the view is refreshed.
        View.Step step = this.step;
        setStep(step);
        // The error is shown after setStep so it lands on the freshly shown step.
        view.showInvalidLogin(step);
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("Error", String.valueOf("invalid_login_or_password"));
        parameters.put("step", String.valueOf(getCurrentStep()));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Error", parameters);
        }
    }

    @Override
    public void onError() {
        view.hideProgress();
        // Any failure of the availability request falls back to the plain password step.
        setStep(View.Step.PASSWORD);
    }
}
