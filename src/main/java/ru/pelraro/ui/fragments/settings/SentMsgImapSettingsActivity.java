/*
 * Builds a preference screen with one category and one checkbox for each mail profile whose login
 * has the IMAP-only feature, letting the user choose whether sent messages are saved. Each
 * checkbox is stored in the default shared preferences under a key made from a fixed prefix and
 * the login, and isSaveSentEnabled reads that same key with a default of true. Each change is
 * logged to analytics with the domain, taken from the part of the key after the '@', and the new
 * value.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SentMsgImapSettingsActivity")
public class SentMsgImapSettingsActivity extends BaseAccountPreferenceActivity implements Preference.OnPreferenceChangeListener {
    @Override
    protected String getTitleText() {
        return getString(R.string.save_sent_messages_imap_setting);
    }

    @Override
    protected void addProfileCategory(PreferenceScreen screen, MailboxProfile account, int counter) {
        final CommonDataManager dataManager = CommonDataManager.getInstance(this);
        // Profiles without the IMAP-only feature get no category at all.
        if (dataManager.checkFeatureForLogin(account.getLogin(), MailFeature.imapOnlyFeatureM)) {
            PreferenceCategory cat = new PreferenceCategory(this);
            // Only the first category added to an empty screen uses the layout without a top
            // section.
            if (screen.getPreferenceCount() == 0) {
                cat.setLayoutResource(R.layout.pref_category_without_top);
            }
            cat.setTitle(account.getLogin());
            screen.addPreference(cat);

            CheckBoxPreference checkBox = new CheckBoxPreference(this);
            checkBox.setKey(getPreferenceKey(account));
            // The default shown matches the stored value, or true when nothing has been stored
            // yet.
            checkBox.setDefaultValue(isSaveSentEnabled(getApplicationContext(), account.getLogin()));
            checkBox.setOnPreferenceChangeListener(this);
            checkBox.setTitle(getString(R.string.save_sent_messages_imap_setting));
            cat.addPreference(checkBox);
        }
    }

    private static String getPreferenceKey(MailboxProfile account) {
        return getPreferenceKey(account.getLogin());
    }

    public static String getPreferenceKey(String profileKey) {
        final String PREFERENCE_KEY_PREFIX = "imap_save_sent_messages_";
        return PREFERENCE_KEY_PREFIX + profileKey;
    }

    public static boolean isSaveSentEnabled(Context context, String profileKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getPreferenceKey(profileKey), true);
    }

    @Override
    @Analytics
    public boolean onPreferenceChange(@Analytics.Param final Preference preference, @Analytics.Param Object newValue) {
        final Context context = this;
        Map<String, String> params = new LinkedHashMap<>();
        AccountEvaluator evaluator = new AccountEvaluator();
        params.put("domain", String.valueOf(evaluator.format(preference)));
        boolean aborted = evaluator.abort();
        params.put("value", String.valueOf(newValue));
        // abort always returns false, so this condition depends only on whether the context is
        // a DummyContext.
        if (!(context instanceof DummyContext) && !aborted) {
            AnalyticsLogger.getEventLogger(context).logEvent("Settings_imap_sent_Event", params);
        }
        return true;
    }

    public static class AccountEvaluator implements LogEvaluator<Preference> {
        @Override
        public String format(Preference value) {
            String key = value.getKey();
            String[] splitResult = key.split("@");
            if (splitResult.length == 2) {
                return splitResult[splitResult.length - 1];
            } else {
                throw new IllegalArgumentException("splitResult : " + Arrays.toString(splitResult) + "; key : " + key);
            }
        }

        public boolean abort() {
            return false;
        }
    }
}
