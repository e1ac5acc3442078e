/*
 * Edits a per-login subscript text kept in the default shared preferences, falling back to a
 * default built from account data when nothing is stored. getText reads the stored value or
 * resolveSubscript's result, and that value drives both getSummary and the summary color: an empty
 * text shows the not-set string in the secondary color. setText writes through the superclass and
 * then asks for a redraw so the summary follows the change. The static helpers let other code
 * build the storage key and the default text without an instance.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.auth.Authenticator;

public class AccountSubscriptPreference extends EditTextPreference {

    private TextView summaryView;
    private String login;

    public AccountSubscriptPreference(Context context, String login) {
        super(context);
        this.login = login;
        setLayoutResource(R.layout.subscript_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // summaryView is looked up here and again in onBindView, so updateSummaryColor always
        // works on the view that is being bound.
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        updateSummaryColor();
    }

    private void updateSummaryColor() {
        if (TextUtils.isEmpty(getText())) {
            summaryView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_secondary));
        } else {
            summaryView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary_inverse));
        }
    }

    @Override
    public CharSequence getSummary() {
        if (TextUtils.isEmpty(getText())) {
            return getContext().getResources().getString(R.string.not_set);
        }
        return getText();
    }

    @Override
    public String getText() {
        // The fallback is returned only when the key holds no stored value, so a stored empty
        // string still shows as not set.
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString(getKey(), resolveSubscript(getContext(), login));
    }

    public static String getDefaultSubscript(Context context) {
        return context.getResources().getString(R.string.default_subscript, context.getString(R.string.default_subscript_app_name));
    }

    public static String resolveSubscript(Context context, String login) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account account = new Account(login, "com.my.mail");
        // The account's stored "type" picks the default: with no value, or any type other than
        // SMS, the generic default is used. A non-empty value must be the name of an
        // Authenticator.Type constant, because valueOf throws IllegalArgumentException otherwise.
        String authTypeString = accountManager.getUserData(account, "type");
        if (!TextUtils.isEmpty(authTypeString)) {
            Authenticator.Type authType = Authenticator.Type.valueOf(authTypeString);
            if (Authenticator.Type.SMS == authType) {
                return context.getString(R.string.sms_auth_default_subscript, getFirstName(context, login), getLastName(context, login), login,
                        context.getString(R.string.default_subscript_app_name), context.getString(R.string.main_domain));
            }
        }
        return getDefaultSubscript(context);

    }

    private static String getLastName(Context context, String login) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account account = new Account(login, "com.my.mail");
        return accountManager.getUserData(account, "account_key_last_name");
    }

    private static String getFirstName(Context context, String login) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account account = new Account(login, "com.my.mail");
        return accountManager.getUserData(account, "account_key_first_name");
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Redraws the row so that getSummary and the summary color are computed again from the new
        // text.
        notifyChanged();
    }

    /**
     * For login "ann" the key is "subscript-prefix-ann".
     */
    public static String buildSubscriptKey(String login) {
        return ("subscript-prefix-" + login);
    }

}
