/*
 * Builds a security screen listing the user's valid mail profiles and lets the user end all
 * sessions of one profile by tapping its avatar. A tap checks the network, shows a confirmation
 * dialog targeted at this fragment, and a confirmed result posts a TerminateSessionsAccessEvent
 * that asks the data manager to terminate the sessions. The event's listener routes success,
 * failure and warning back to the fragment, but only while it is still added. On success the list
 * is refreshed and a new auth token is requested for the login; errors are reported and logged as
 * analytics events.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logLevel = Level.D, logTag = "SecuritySettingsFragment")
public class SecuritySettingsFragment extends AbstractAccessFragment implements SnackbarHolder {
    private final static Log LOG = Log.getLog(AccountAvatarAndNameFragment.class);

    /**
     * Set in onCreate and read by getValidAccounts, so onCreate must run before the list is built
     * in onCreateView.
     */
    protected CommonDataManager dataManager;

    /**
     * Fixed to SMS in onCreate; it supplies the permissions text for the list footer and is handed
     * to the adapter.
     */
    private ChooseAccountActivity.VisibilityController visibilityController;
    private AccountsSecurityAdapter adapter;
    /**
     * Fragment-manager tag under which the confirmation dialog is shown.
     */
    private static String terminateSessionsTag = "TERMINATE_SESSIONS_TAG";
    private SnackbarUpdater snackbarUpdater;

    private AccountManagerWrapper accountManagerWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = CommonDataManager.getInstance(getActivity());
        // Used to check each profile's validity, so it has to be ready before onCreateView calls
        // getValidAccounts.
        accountManagerWrapper = Authenticator.getAccountManagerWrapper(getContext());
        visibilityController = ChooseAccountActivity.VisibilityController.SMS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.security_settings_fragment, container, false);

        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.security);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button closes the whole host activity rather than popping this
                // fragment.
                getActivity().finish();
            }
        });

        // The snackbar updater exists only once the view is built, so showSnackbar depends on
        // onCreateView having run.
        snackbarUpdater = new SnackbarUpdater((ViewGroup) rootView.findViewById(R.id.coordinator_layout),
                inflater, getContext());
        ListView accountsList = (ListView) rootView.findViewById(R.id.accounts_list);
        // The footer is the tap hint, a blank line, then the permissions text from the visibility
        // controller.
        String footerText = getString(R.string.tap_to_terminate) + "\n\n" + visibilityController.getPermissionsStr(getActivity());
        int margin = getResources().getDimensionPixelSize(R.dimen.account_security_footer_margin);
        View footerView = ChooseAccountActivity.createFooterView(getActivity(), footerText, margin);
        setupAccountsList(accountsList, footerView);

        return rootView;
    }

    /**
     * Keeps only the active profiles that pass isValid against the account manager wrapper, in
     * their original order; it returns an empty list when none pass.
     */
    private List<MailboxProfile> getValidAccounts() {
        List<MailboxProfile> validAccounts = new ArrayList<>();
        for (MailboxProfile account : dataManager.getActiveProfiles()) {
            if (account.isValid(accountManagerWrapper)) {
                validAccounts.add(account);
            }
        }
        LOG.d("getValidAccounts() " + validAccounts);
        return validAccounts;
    }

    private void setupAccountsList(ListView accountsList, View footerView) {
        // The network is checked before the dialog opens; when offline, onNetworkError gets a null
        // message, which is logged as the string "null".
        adapter = new AccountsSecurityAdapter(getActivity(), getValidAccounts(), new AccountsSecurityAdapter.AvatarClickedCallback() {
            @Override
            public void onAvatarClicked(MailboxProfile profile) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    showTerminateDialog(profile.getLogin());
                } else {
                    onNetworkError(null);
                }
            }

        }, visibilityController);
        // The footer is added before the adapter is set, an order that older ListView versions
        // require.
        accountsList.addFooterView(footerView);
        accountsList.setAdapter(adapter);
    }

    private void showTerminateDialog(String account) {
        LOG.d("terminateClicked " + account);
        final TerminateSessionsDialog dialog = TerminateSessionsDialog.newInstance(account);
        // Targeting this fragment with TERMINATE_SESSIONS routes the dialog's result back through
        // onRequestResult.
        dialog.setTargetWithCode(this, RequestCode.TERMINATE_SESSIONS);
        dialog.show(getFragmentManager(), terminateSessionsTag);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only an OK result for TERMINATE_SESSIONS starts termination; every result, including
        // that one, is still passed to the superclass.
        if (requestCode == RequestCode.TERMINATE_SESSIONS && resultCode == Activity.RESULT_OK) {
            LOG.d("onActivityResult REQUEST_TERMINATE_SESSIONS ");
            // The confirmed login comes back in the result data under the EXTRA_PROFILE key.
            String login = data.getStringExtra("EXTRA_PROFILE");
            terminateSessions(login);
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    @Analytics
    private void terminateSessions(String account) {
        LOG.d("terminateSessions " + account);
        // The work goes through the accessor component as an event, and its outcome returns
        // through the listener built in getCallHandler.
        getAccessorComponent().postEvent(new TerminateSessionsAccessEvent(this, account));
        final Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Terminate"));
        // Analytics are skipped when the activity is a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Security_Action", params);
        }
    }

    /**
     * Carries the login to terminate; access passes the event itself to terminateSession as the
     * listener, and getCallHandler maps each outcome onto a fragment method.
     */
    private static class TerminateSessionsAccessEvent extends FragmentAccessEvent<SecuritySettingsFragment, DataManager.TerminateSessionListener> {
        private static final long serialVersionUID = 9122344236379489979L;

        private final String mLogin;

        protected TerminateSessionsAccessEvent(SecuritySettingsFragment fragment, String login) {
            super(fragment);
            mLogin = login;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // getDataManagerOrThrow may throw AccessibilityException, which access declares and
            // passes on to its caller.
            getDataManagerOrThrow().terminateSession(mLogin, this);
        }

        @NonNull
        @Override
        protected DataManager.TerminateSessionListener getCallHandler(@NonNull final SecuritySettingsFragment fragment) {
            return new DataManager.TerminateSessionListener() {

                @Override
                public void onSessionTerminated() {
                    // Callbacks can arrive after the fragment is detached, so each outcome is
                    // dropped unless the fragment is still added.
                    if (fragment.isAdded()) {
                        // A successful termination re-runs authorization for the login.
                        fragment.reauthorizeAccount(mLogin);
                    }
                }

                @Override
                public void onSessionTerminateFailed(String warnMsg) {
                    if (fragment.isAdded()) {
                        // A failure goes down the network-error path, showing the timeout message
                        // through ErrorReporter, while a warning goes to onTerminateError.
                        fragment.onNetworkError(warnMsg);
                    }
                }

                @Override
                public void onSessionTerminateWarning(String message) {
                    if (fragment.isAdded()) {
                        fragment.onTerminateError(message);
                    }
                }
            };
        }
    }

    /**
     * Uses the adapter created in onCreateView, so it must only be called after the view exists.
     */
    public void updateList() {
        LOG.d("updateList()");
        adapter.setProfiles(getValidAccounts());
        adapter.notifyDataSetInvalidated();
    }

    private void reauthorizeAccount(String account) {
        // The list is refreshed first, so a profile that no longer passes isValid drops out of it.
        updateList();
        final Account mailAccount = new Account(account, "com.my.mail");
        Bundle authOptions = new Bundle();
        // The OAuth suppress pattern from the current configuration is stored in the options
        // bundle that goes with the token request.
        Pattern oAuthPattern = ConfigurationRepository.getInstance(getContext()).getConfiguration().getOAuthSuppressPattern();
        new Authenticator.OAuthSuppressSetterGetter(authOptions).set(oAuthPattern);
        ((MailApplication) getActivity().getApplicationContext()).getAccountManagerWrapper().getAuthTokenFromActivity(
                mailAccount, "ru.pelraro", authOptions, getActivity(), null, null);
        AppReporter.getInstance(getContext()).createBuilder().setMessage(R.string.terminate_sessions_success).show();
    }

    @Analytics
    private void onTerminateError(@Analytics.Param final String message) {
        // Unlike onNetworkError, this uses AppReporter with the termination-error text; both log
        // the same Security_Error event with the message as its Error value.
        AppReporter.getInstance(getContext()).createBuilder().setMessage(R.string.terminate_sessions_error).show();
        final Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Security_Error", params);
        }
    }

    @Analytics
    private void onNetworkError(@Analytics.Param final String message) {
        ErrorReporter.getInstance(getContext()).createBuilder().setMessage(R.string.network_error_timeout).show();
        final Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Security_Error", params);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        snackbarUpdater.show(params);
        return true;
    }
}
