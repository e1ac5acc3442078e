/*
 * Base for settings screens that list one preference category per active mailbox account. onCreate
 * inflates the account screen, sets the title, builds the categories and only then registers the
 * observer from getObserver, which onDestroy unregisters. By default that observer rebuilds the
 * whole list whenever account content changes or is invalidated. Subclasses supply the title and
 * each category, and can react in onProfilesLoaded after every rebuild.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class BaseAccountPreferenceActivity extends BaseSettingsActivity {

    /**
     * Watches both the single-account and account-list content types; an invalidation is handled
     * the same as a change.
     */
    private final ResourceObserver accountObserver = new ResourceObserver("vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts", "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts") {
        @Override
        public void onChanged() {
            reloadAccountPreferences();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_preference);
        setTitle(getTitleText());
        reloadAccountPreferences();
        // getObserver must return the same instance here and in onDestroy, or unregistering will
        // not match.
        getCommonDataManager().registerResourceObserver(getObserver());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getCommonDataManager().unregisterResourceObserver(getObserver());
    }

    protected ResourceObserver getObserver() {
        return accountObserver;
    }

    protected abstract String getTitleText();

    protected abstract void addProfileCategory(PreferenceScreen parent, MailboxProfile profile, int index);

    protected void reloadAccountPreferences() {
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("account_preference_screen");
        // Existing categories are removed first so a reload does not duplicate them; the index
        // lets subclasses style the first one differently.
        preferenceScreen.removeAll();
        CommonDataManager dataManager = CommonDataManager.getInstance(getApplicationContext());
        List<MailboxProfile> activeProfiles = dataManager.getActiveProfiles();
        for (int index = 0; index < activeProfiles.size(); index++) {
            MailboxProfile item = activeProfiles.get(index);
            addProfileCategory(preferenceScreen, item, index);
        }
        // Called after every rebuild, including ones triggered by the observer, with the same list
        // that built the categories.
        onProfilesLoaded(activeProfiles);
    }

    protected void onProfilesLoaded(List<MailboxProfile> allProfiles) {}

    protected CommonDataManager getCommonDataManager() {
        return ((MailApplication) getApplicationContext()).getDataManager();
    }

}
