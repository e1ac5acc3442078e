/*
 * Extends the mail login form with what the login screens add around it. onCreateView wires the
 * restore-password link, the error line, the optional extra view, the removal of start icons, the
 * focus loss of the login field and the domain suggestions. Errors go through an ErrorDelegate
 * built from the error_login view, and the base toast is used only while no delegate exists.
 * Several values are read from the fragment arguments: the preset login, the service type, the
 * account type, the origin and the code-login page. login() first asks detectAuthType whether the
 * entered login belongs to an OAuth provider and, if it does, sends an OAuth auth message instead
 * of the password login.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.widget.DomainSuggestionsAdapter;

/**
 * The login form of the login screens: besides the login and the password it has the link to
 * restore the password, an error line, domain suggestions in the login field, and the ways on from
 * the form (a one-time code, a provider's OAuth login, the saved credentials).
 */
public abstract class BaseLoginScreenFragment extends MailLoginFragment {

    protected View restorePasswordButton;
    protected ErrorDelegate errorDelegate;
    @Nullable
    protected String presetLogin;

    @Nullable
    private View extraView;
    private DomainSuggestionsAdapter domainSuggestionsAdapter;
    /**
     * Holds the account last passed to showToast; it is null until the first call, and
     * getLastFailedLogin then falls back to the current login.
     */
    private String lastFailedLogin;
    /**
     * True from onStop until the next onStart, so callbacks that arrive later can tell that the
     * screen is no longer started.
     */
    private boolean stopped;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; it is null when there are no arguments or no add_account_login
        // key.
        presetLogin = getArguments() == null ? null : getArguments().getString("add_account_login");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Optional in the layout; without it, no code-login link is wired.
        restorePasswordButton = view.findViewById(R.id.restore_password);
        if (restorePasswordButton != null) {
            restorePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the login as currently typed, not getLastFailedLogin.
                    startCodeAuth(getLogin());
                }
            });
        }
        extraView = view.findViewById(R.id.extra_view);
        // Built after super.onCreateView so that an override of createErrorDelegate gets the
        // inflated view; until this runs, showError falls back to the base toast.
        errorDelegate = createErrorDelegate(view);
        if (!showsStartIcons()) {
            removeStartIcons(loginField);
            removeStartIcons(passwordField);
        }
        if (loginField != null) {
            loginField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Runs only when focus is lost, for example when the user moves on to the
                    // password field.
                    if (!hasFocus) {
                        onLoginEntered();
                    }
                }
            });
            // Domain suggestions need an AutoCompleteTextView; a plain text field gets only the
            // focus listener.
            if (loginField instanceof AutoCompleteTextView) {
                initDomainSuggestions((AutoCompleteTextView) loginField);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        // Set before super.onStop, so anything the base class runs during its stop already sees
        // isStopped() as true.
        stopped = true;
        super.onStop();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Whether the fields keep the icons at their start.
     */
    protected boolean showsStartIcons() {
        return true;
    }

    private static void removeStartIcons(@Nullable TextView field) {
        if (field != null) {
            Drawable[] drawables = field.getCompoundDrawablesRelative();
            // getCompoundDrawablesRelative returns start, top, end and bottom; only index 0 is
            // dropped, and the other three are set again with their intrinsic bounds.
            field.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawables[1], drawables[2], drawables[3]);
        }
    }

    @Nullable
    protected View getExtraView() {
        return extraView;
    }

    /**
     * An error is shown with the form's errors, other messages as a toast.
     */
    protected void displayMessage(String message, boolean isError) {
        if (isError) {
            showError(message);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    protected ErrorDelegate createErrorDelegate(View view) {
        // findViewById returns null when the layout has no error_login view, and that null is
        // passed on to the delegate as it is.
        return new DefaultErrorDelegate((TextView) view.findViewById(R.id.error_login));
    }

    /**
     * Called when the user leaves the login field; the screens that ask for the password on a
     * step of its own go on to it here.
     */
    protected void onLoginEntered() {
    }

    protected void showPasswordInput() {
        // Does nothing when the layout has no password field.
        if (passwordField != null) {
            showKeyboard(passwordField);
        }
    }

    protected void showKeyboard(View view) {
        // Focus comes first because the soft input is shown for the focused view; if
        // getSystemService returns null, only the focus moves.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void showError(String message) {
        // With a delegate, neither the base showError nor its notifyErrorDisplay is called from
        // here.
        if (errorDelegate != null) {
            errorDelegate.onErrorMessage(message);
        } else {
            super.showError(message);
        }
    }

    @Override
    protected void showToast(String account) {
        // Remembered before the base class shows its toast, so getLastFailedLogin returns it from
        // then on.
        lastFailedLogin = account;
        super.showToast(account);
    }

    /**
     * The login of the last login that failed with wrong credentials, offered for restoring its
     * password.
     */
    public String getLastFailedLogin() {
        return lastFailedLogin == null ? getLogin() : lastFailedLogin;
    }

    /**
     * The mail service the screen was opened for; without one, the service of the login's
     * domain.
     */
    public EmailServiceResources.MailServiceResources getServiceResources() {
        // Example: an EMAIL_SERVICE_TYPE naming a known service returns that service for the
        // current account type; an empty value, or one that makes fromString throw, falls through
        // to the login.
        String service = getArguments() == null ? null : getArguments().getString("EMAIL_SERVICE_TYPE");
        if (!TextUtils.isEmpty(service)) {
            try {
                return EmailServiceResources.MailServiceResources.fromString(service, getAccountType());
            } catch (IllegalArgumentException e) {
                // an unknown service goes by the login's domain
            }
        }
        // super.getLogin bypasses any override of getLogin in a subclass, so the service follows
        // the field as typed.
        String enteredLogin = super.getLogin();
        // An empty login maps to OTHER without any domain lookup.
        return TextUtils.isEmpty(enteredLogin) ? EmailServiceResources.MailServiceResources.OTHER
                : EmailServiceResources.MailServiceResources.fromAccount(enteredLogin);
    }

    protected String getAccountType() {
        String accountType = getArguments() == null ? null : getArguments().getString("mailru_accountType");
        // Example: with no arguments, or with an empty mailru_accountType, this returns
        // Authenticator.ACCOUNT_TYPE.
        return TextUtils.isEmpty(accountType) ? Authenticator.ACCOUNT_TYPE : accountType;
    }

    /**
     * Where the screen was opened from, for the code login's analytics.
     */
    protected String getExtraFrom() {
        return getArguments() == null ? null : getArguments().getString("extra_login_from");
    }

    /**
     * The page of the login with a one-time code.
     */
    @Nullable
    protected String getExtraUrl() {
        return getArguments() == null ? null : getArguments().getString("extra_url");
    }

    protected boolean isOAuthType(Authenticator.Type authType) {
        return authType.isOAuth();
    }

    /**
     * Opens the page of the login with a one-time code sent to the mailbox.
     */
    protected void startCodeAuth(String email) {
        // The page is not opened here; a START_CODE_AUTH message carrying the login, the page and
        // the origin is handed to getMessageHandler(), and both extras may be null.
        Bundle arguments = new Bundle();
        arguments.putString(AccountManager.KEY_ACCOUNT_NAME, email);
        arguments.putString("extra_url", getExtraUrl());
        arguments.putString("extra_from", getExtraFrom());
        getMessageHandler().onMessageHandle(new Message(Message.Id.START_CODE_AUTH, arguments));
    }

    /**
     * Starts the OAuth login of the provider of the entered login.
     */
    protected void loginWithOAuth(Authenticator.Type type) {
        // No password is sent; only the login, the provider type and the extra bundle go into the
        // auth message.
        sendAuthMessage(getLogin(), null, type, getExtraBundle());
    }

    @Override
    protected void login() {
        // The second argument is true only for a login that is not for an existing account; an
        // OAuth type bypasses the password login of the base class.
        Authenticator.Type type = detectAuthType(getLogin(), !isExistingAccountLogin());
        if (isOAuthType(type)) {
            loginWithOAuth(type);
        } else {
            super.login();
        }
    }

    /**
     * Logs in again with the login and password the screen was opened with.
     */
    protected void retryWithSavedCredentials() {
        // Uses the login and password fields inherited from the base class, not the text typed
        // into the fields, and always passes false to detectAuthType.
        sendAuthMessage(login, password, detectAuthType(login, false), getExtraBundle());
    }

    protected DomainSuggestionsAdapter getDomainSuggestionsAdapter() {
        return domainSuggestionsAdapter;
    }

    protected DomainSuggestionsBuilder createDomainSuggestionsBuilder(String potentialLogin, Context context) {
        // Called on every edit of a login without @, so getServiceResources is resolved again each
        // time.
        return new ServiceDomainSuggestionsBuilder(potentialLogin, context, getServiceResources());
    }

    protected void onDomainSuggestionSelected(int position) {
        // Reads from the adapter last set in afterTextChanged; position is the index in its list.
        String suggestion = domainSuggestionsAdapter.getSuggestion(position);
        if (suggestion != null && loginField != null) {
            loginField.setText(suggestion);
            // Puts the cursor after the chosen login.
            loginField.setSelection(suggestion.length());
        }
    }

    /**
     * While the login has no domain yet, the field offers the login with each domain of the
     * service.
     */
    private void initDomainSuggestions(final AutoCompleteTextView field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Once the text is empty or contains @, nothing is rebuilt and the adapter set
                // before stays on the field.
                if (TextUtils.isEmpty(text) || text.contains("@") || getContext() == null) {
                    return;
                }
                Pair<Integer, List<String>> suggestions = createDomainSuggestionsBuilder(text, getContext()).build();
                // A new adapter is made on each qualifying edit: first is the number to show,
                // second the full list.
                domainSuggestionsAdapter = new DomainSuggestionsAdapter(getContext(), suggestions.second, suggestions.first);
                field.setAdapter(domainSuggestionsAdapter);
            }
        });
        field.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDomainSuggestionSelected(position);
            }
        });
    }

    /**
     * The suggestions for a login without a domain, with how many of them to show.
     */
    public interface DomainSuggestionsBuilder {

        Pair<Integer, List<String>> build();
    }

    /**
     * Suggests the login with the stable and then the changing domains of the service.
     */
    private static class ServiceDomainSuggestionsBuilder implements DomainSuggestionsBuilder {
        private static final int SUGGESTIONS_COUNT = 5;

        private final String account;
        private final Context context;
        private final EmailServiceResources.MailServiceResources service;

        ServiceDomainSuggestionsBuilder(String account, Context context, EmailServiceResources.MailServiceResources service) {
            this.account = account;
            this.context = context;
            this.service = service;
        }

        @Override
        public Pair<Integer, List<String>> build() {
            // LinkedHashSet drops a domain listed in both arrays and keeps the stable domains
            // first, each in array order.
            Set<String> domains = new LinkedHashSet<>();
            domains.addAll(Arrays.asList(context.getResources().getStringArray(service.getAdditionalStableDomains())));
            domains.addAll(Arrays.asList(context.getResources().getStringArray(service.getAdditionalMutableDomains())));
            List<String> suggestions = new ArrayList<>(domains.size());
            for (String domain : domains) {
                suggestions.add(account + (domain.startsWith("@") ? domain : "@" + domain));
            }
            // The count is always 5, whatever the length of the list.
            return new Pair<>(SUGGESTIONS_COUNT, suggestions);
        }
    }

    /**
     * Reports in analytics whether a field of the restore-password action was filled; an empty
     * field disables the action, and the event is not sent then.
     */
    public static class ForgotPassButtonEvaluator implements LogEvaluator<String> {

        /**
         * Holds the result of the last evaluate call; it is false before the first call.
         */
        private boolean disabled;

        @Override
        public String evaluate(String value) {
            // Example: "" or null sets disabled and returns "false", and abort() then stops the
            // event; "a" returns "true" and lets it through.
            disabled = TextUtils.isEmpty(value);
            return String.valueOf(!disabled);
        }

        public boolean isDisabled() {
            return disabled;
        }

        @Override
        public boolean abort() {
            return disabled;
        }
    }
}
