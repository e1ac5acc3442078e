/*
 * The base login screen extended for one mail service. onCreate resumes the shared request queue.
 * onCreateView adds the logo, the sign-in button, the password field's done key and the prefilled
 * login; onViewCreated then puts the focus. login() starts the performance hook and the analytics
 * event before the base login. getLogin completes a bare name with the service's domain;
 * getServiceResources deliberately works from the raw entry. Code login runs in steps:
 * onLoginEntered, then checkCodeAuthAvailability, which subclasses fill, then proceedWithCodeAuth,
 * then startCodeAuth.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.utils.Locator;

/**
 * The login screen of one mail service: the service's logo, its domain, and the form. A one-time
 * code can replace the password for the service's mailboxes.
 */
public abstract class LoginScreenFragment extends BaseLoginScreenFragment {

    /**
     * True for a login that is one mail address.
     */
    public static boolean isEmail(String login) {
        return Authenticator.MailAddressValidator.isValid(login);
    }

    /**
     * Accounts the app already has are not offered for a login again.
     */
    public static boolean isAccountExcluded(Context context, String account, String accountType) {
        // At present identical to hasAccount, so every existing account of the type is excluded.
        return hasAccount(context, account, accountType);
    }

    public static boolean hasAccount(Context context, String accountName, String accountType) {
        // Reads through the account manager wrapper, so the list may come from a cache and has
        // invalid names filtered out.
        for (Account account : Authenticator.getAccountManagerWrapper(context).getAccountsByType(accountType)) {
            if (account.name.equalsIgnoreCase(accountName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resumed before any view exists, so the screen's first requests are not held by a paused
        // queue.
        initRequestArbiter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_screen_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EmailServiceResources.MailServiceResources service = getServiceResources();
        // The logo view stays as the layout has it when the service shows no logo.
        if (service.showLogo()) {
            setLogo(view, service.getLogoResourceId());
        }
        // findActionButton can be overridden; when it returns null, no click handler is set.
        setActionButton(findActionButton(view));
        // The password field comes from the base class and may be missing from a layout.
        if (passwordField != null) {
            attachPasswordView(passwordField);
        }
        // The login is filled in before onViewCreated moves the focus.
        fillFromExtraLogin();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        focusInitialField();
    }

    /**
     * Resumes the shared request queue, which a cancelled login may have left paused.
     */
    protected void initRequestArbiter() {
        Context context = getContext();
        if (context != null) {
            Locator.locate(context.getApplicationContext(), RequestArbiter.class).resume();
        }
    }

    @Override
    public EmailServiceResources.MailServiceResources getServiceResources() {
        // Uses the raw entry because getLogin below calls getServiceResources, and asking the
        // completed login here would recurse.
        return resolveServiceResources(super.getLogin());
    }

    protected EmailServiceResources.MailServiceResources resolveServiceResources(String login) {
        // By default the service does not depend on the login.
        return super.getServiceResources();
    }

    @Override
    protected String getAccountType() {
        String accountType = getArguments() == null ? null : getArguments().getString("mailru_accountType");
        // A missing or empty account-type argument falls back to getAuthPackage.
        return TextUtils.isEmpty(accountType) ? getAuthPackage() : accountType;
    }

    /**
     * The account type the screen logs in.
     */
    protected String getAuthPackage() {
        return Authenticator.ACCOUNT_TYPE;
    }

    /**
     * The domain of the service, without "@".
     */
    protected String getDomain() {
        String domain = getServiceResources().getDefaultDomain();
        // "@b.ru" becomes "b.ru" and "b.ru" stays as it is; getDefaultDomain must not return null
        // here.
        return domain.startsWith("@") ? domain.substring(1) : domain;
    }

    /**
     * The name the screen's analytics events start with.
     */
    protected String getScreenName() {
        return "Login";
    }

    protected View findActionButton(View root) {
        return root.findViewById(R.id.sign_in);
    }

    protected void setActionButton(@Nullable View button) {
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
        }
    }

    protected void setLogo(View root, @DrawableRes int logoResId) {
        ImageView logo = root.findViewById(R.id.logo);
        if (logo != null) {
            logo.setImageResource(logoResId);
            logo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The password field; its "done" key logs in.
     */
    protected void attachPasswordView(EditText passwordView) {
        passwordField = passwordView;
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the keyboard handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });
    }

    protected EditText getPasswordField() {
        return passwordField;
    }

    /**
     * Puts the login the screen was opened with into the form.
     */
    protected void fillFromExtraLogin() {
        if (loginField != null && !TextUtils.isEmpty(login)) {
            loginField.setText(login);
            // The cursor goes to the end of the prefilled login.
            loginField.setSelection(login.length());
        }
    }

    /**
     * The password field when the login is filled in already, the login field otherwise.
     */
    protected void focusInitialField() {
        if (loginField == null) {
            return;
        }
        // With no login given, or no password field, the login field gets the keyboard; otherwise
        // the password field does.
        showKeyboard(TextUtils.isEmpty(login) || passwordField == null ? loginField : passwordField);
    }

    /**
     * A login without a domain gets the service's domain.
     */
    @Override
    public String getLogin() {
        String entered = super.getLogin();
        if (!TextUtils.isEmpty(entered) && !entered.contains("@") && loginField != null) {
            String domain = getServiceResources().getDefaultDomain();
            if (!TextUtils.isEmpty(domain)) {
                return entered + (domain.startsWith("@") ? domain : "@" + domain);
            }
        }
        return entered;
    }

    @Override
    protected void login() {
        // The hook and the analytics event come before the base login, so they cover the whole
        // attempt.
        startPerformanceMonitor();
        trackLoginAction();
        super.login();
    }

    /**
     * Called when a login starts; screens that measure their logins start their measurement here.
     */
    protected void startPerformanceMonitor() {
    }

    @Override
    protected void onLoginEntered() {
        // The check is made only for full addresses; a bare name completed by getLogin counts as
        // one.
        if (isEmail(getLogin())) {
            checkCodeAuthAvailability();
        }
    }

    /**
     * Asks whether the entered mailbox can log in with a one-time code; the screens of services
     * that have it answer through proceedWithCodeAuth.
     */
    protected void checkCodeAuthAvailability() {
    }

    /**
     * The code replaces the password only while no password was typed.
     */
    protected boolean isCodeAuthRequired() {
        // A missing password field counts as an empty password.
        return passwordField == null || TextUtils.isEmpty(passwordField.getText());
    }

    protected void proceedWithCodeAuth() {
        // Starts with the completed login, domain included.
        startCodeAuth(getLogin());
    }

    @Analytics
    private void trackLoginAction() {
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Login");
        params.put("Domain", String.valueOf(getDomain()));
        // Activities that are DummyContext log nothing.
        if (activity != null && !((Object) activity instanceof DummyContext)) {
            // For example, the event "Login_Action" with Action=Login and Domain=b.ru, in that
            // order, since the map is a LinkedHashMap.
            AnalyticsLogger.getEventLogger(activity).logEvent(getScreenName() + "_Action", params);
        }
    }
}
