/*
 * Shows one list per account for choosing its transport type and saves a choice by updating the
 * account's profile. Each list offers the TransportType names as both labels and values, is keyed
 * by the login and is not persisted, so the profile is the only store. onPreferenceChange maps the
 * chosen name back to the enum, finds the profile by the key and saves a copy with the new
 * transport.
 */
package ru.pelraro.ui.fragments.settings;

import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "TransportPreferenceActivity")
public class TransportPreferenceActivity extends BaseAccountPreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected String getTitleText() {
        return getString(R.string.transport);
    }

    @Override
    protected void addProfileCategory(PreferenceScreen screen, MailboxProfile account, int accountsCount) {
        PreferenceCategory category = new PreferenceCategory(this);
        if (accountsCount == 0) {
            category.setLayoutResource(R.layout.pref_category_without_top);
        }
        category.setTitle(account.getLogin());
        screen.addPreference(category);
        final ListPreference listPrepref = new ListPreference(this);
        CharSequence[] transportTypes = buildTransportTypeLabels();
        // Not persisted: the selected value lives in the profile and is read back each time the
        // category is built.
        listPrepref.setPersistent(false);
        listPrepref.setEntries(transportTypes);
        listPrepref.setEntryValues(transportTypes);
        listPrepref.setValue(account.getTransportType().name());
        listPrepref.setOnPreferenceChangeListener(this);
        listPrepref.setTitle(getString(R.string.transport_type));
        listPrepref.setDialogTitle(R.string.transport_type);
        listPrepref.setKey(account.getLogin());
        listPrepref.setSummary(account.getTransportType().name());
        category.addPreference(listPrepref);
    }

    private CharSequence[] buildTransportTypeLabels() {
        MailboxProfile.TransportType[] transportTypes = MailboxProfile.TransportType.values();
        CharSequence[] labels = new CharSequence[transportTypes.length];
        for (int i = 0; i < transportTypes.length; i++) {
            labels[i] = transportTypes[i].name();
        }
        return labels;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // valueOf works because the entry values are exactly the enum names; returning true lets
        // the list take the new value.
        MailboxProfile.TransportType newType = MailboxProfile.TransportType.valueOf(newValue.toString());
        MailboxProfile currentProfile = getCommonDataManager().getProfileByLogin(preference.getKey());
        getCommonDataManager().updateMailboxProfile(currentProfile.switchTransport(newType));
        return true;
    }
}
