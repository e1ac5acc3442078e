/*
 * Shared base for phone-number settings fragments. It reads the account login from the host
 * activity's intent and the phone number from fragment arguments, and fills a header view with the
 * account's email, display name and avatar. Name data comes from AccountManager user data for an
 * account of type "com.my.mail". It also offers helpers for network checks, error reporting with a
 * "PhoneNumber_Error" analytics event, and a loading dialog. The host activity is obtained as
 * PhoneSettingsInterface through CastUtils on attach, and the reference is cleared on detach.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.PhoneSettingsInterface;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.widget.PhoneEditor;

public class BasePhoneFragment extends AbstractAccessFragment {

    protected ProgressDialog progressDialog;

    private DataManager dataManager;

    private PhoneSettingsInterface settingsInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity in onCreate, so it is not set before that call.
        dataManager = CommonDataManager.getInstance(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        settingsInterface = CastUtils.cast(activity, PhoneSettingsInterface.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        settingsInterface = null;
    }

    protected String getAccountLogin() {
        return getActivity().getIntent().getStringExtra("account_login");
    }

    protected String getPhoneNumber() {
        return getArguments().getString("phone");
    }

    /**
     * When the argument is null or empty, PhoneEditor's example number is used and its whole
     * length is passed to formatMasked instead of 4.
     */
    protected String getMaskedPhone() {
        String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            phone = PhoneEditor.getExampleNumber();
            return PhoneEditor.formatMasked(phone, phone.length(), '*');
        }
        return PhoneEditor.formatMasked(phone, 4, '*');
    }

    protected void bindAccountInfo(View headerView) {
        TextView emailTextView = (TextView) headerView.findViewById(R.id.account_email);
        emailTextView.setText(getAccountLogin());
        TextView accountNameTextView = (TextView) headerView.findViewById(R.id.account_name);
        // The name view is optional in the header layout, and it is hidden when the account has no
        // stored name.
        if (accountNameTextView != null) {
            String name = getAccountName(getAccountLogin());
            if (TextUtils.isEmpty(name)) {
                accountNameTextView.setVisibility(View.GONE);
            } else {
                accountNameTextView.setText(name);
                accountNameTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    private String getAccountName(String login) {
        Account account = new Account(login, "com.my.mail");
        final AccountManager accountManager = AccountManager.get(getActivity().getApplicationContext());
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String lastName = accountManager.getUserData(account, "account_key_last_name");
        // Missing parts become empty and the result is trimmed: first name "A" with no last name
        // gives "A", and neither gives "", which hides the name view.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    protected void loadAvatar(View headerView) {
        final AccountManager accountManager = AccountManager.get(getActivity().getApplicationContext());
        String authAccountName = getAccountLogin();
        Account eventSource = new Account(authAccountName, "com.my.mail");
        String firstName = accountManager.getUserData(eventSource, "account_key_first_name");
        // The avatar loader is chosen by login and also receives the first name read above.
        Locator.from(getActivity()).locate(ImageLoaderRepository.class).getSafeAvatarLoader(authAccountName).loadAvatar((ImageView) headerView.findViewById(R.id.account_avatar), firstName, getActivity());
    }

    /**
     * When offline, shows an important error using the given value as the message resource and
     * returns false, so callers can stop before sending a request.
     */
    protected boolean checkNetworkAvailable(int gaErrorConst) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorReporter.getInstance(getContext()).createBuilder()
                    .withMessage(gaErrorConst)
                    .markImportant()
                    .show();
            return false;
        }
        return true;
    }

    protected void handleRequestError(RequestError requestError) {
        // Uses the error's message resource for display and its key as the analytics detail.
        reportError(requestError.getMessageResId(), requestError.getErrorKey());
    }

    @Analytics
    public void reportError(int gaErrorConst, @Analytics.Param String additionalErrorInfo) {
        ErrorReporter.getInstance(getContext()).createBuilder()
                .withMessage(gaErrorConst)
                .markImportant()
                .show();
        Context context = getActivity();
        Map<String, String> attrs = new LinkedHashMap<>();
        // String.valueOf turns a null detail into "null" instead of failing.
        attrs.put("Error", String.valueOf(additionalErrorInfo));
        if (!(context instanceof DummyContext)) AnalyticsLogger.getEventLogger(context).logEvent("PhoneNumber_Error", attrs);
    }

    protected void showProgress() {
        // hideProgress dismisses and clears the dialog stored here.
        progressDialog = ProgressDialog.createDialog(getActivity(), null, getString(R.string.loading));
        progressDialog.show();
    }

    protected void hideProgress() {
        // The null check makes hideProgress harmless when nothing is showing or it was already
        // hidden.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns null while the fragment is detached.
     */
    public PhoneSettingsInterface getSettingsInterface() {
        return settingsInterface;
    }
}
