/*
 * Shows one preference per push filter type, each opening a screen through its preference intent.
 * onCreate reads a FilterAccessor from the launching intent's filters extra and stamps each type's
 * intent with the type key, preference key, title and filters. It then renders them through
 * onFiltersLoaded as if they had just loaded. While the screen is started, a group-filter change
 * observer feeds the filters loader, whose results come back to onFiltersLoaded or
 * onFiltersLoadingFailed. When no active account supports group push filters, the SOCIAL and
 * SERVICE preferences are disabled.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;

@LogConfig(logTag = "PushFilterSettingsActivity", logLevel = Level.D)
public class PushFilterSettingsActivity extends BaseSettingsActivity implements OnFiltersLoadedListener.Subscriber {
    private PushFilterChangedObserver filterObserver;

    private PushFiltersLoader filtersLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.push_filter_preference);
        setTitle(R.string.mapp_settings_filtration);

        filtersLoader = new PushFiltersLoader(this, CommonDataManager.getInstance(this));
        filterObserver = PushFilterChangedObserver.createGroupFiltersChangeObserver(filtersLoader);
        // The launching intent must carry a FilterAccessor under filters; onFiltersLoaded
        // dereferences it without a check.
        FilterAccessor accessor = getIntent().getParcelableExtra("filters");
        for (PushFilter.Type type : PushFilter.Type.values()) {
            putFilterExtras(type, accessor);
        }
        onFiltersLoaded(accessor);
    }

    private void putFilterExtras(PushFilter.Type type, FilterAccessor accessor) {
        // Every PushFilter.Type key must name a preference in push_filter_preference that declares
        // an intent, or the preference or intent lookup returns null.
        Preference preference = findFilterPreference(type);
        Intent intent = preference.getIntent();
        intent.putExtra("extra_filter_type_key", type.getKey());
        intent.putExtra("extra_key", preference.getKey());
        intent.putExtra("extra_title", preference.getTitle());
        intent.putExtra("filters", accessor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDataManager().registerResourceObserver(filterObserver);
        filtersLoader.subscribe();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Torn down after super.onStop, in the reverse order of onStart.
        getDataManager().unregisterResourceObserver(filterObserver);
        filtersLoader.unsubscribe();
    }

    @Override
    public void onFiltersLoaded(FilterAccessor loadedFilters) {
        // Refreshes each summary from the group filter's state and replaces the filters extra, so
        // a screen opened later gets the latest values.
        for (PushFilter.Type type : PushFilter.Type.values()) {
            Preference preference = findFilterPreference(type);
            preference.setSummary(getFilterStateSummary(loadedFilters.getGroupFilter(type).getState(), this));
            preference.getIntent().putExtra("filters", loadedFilters);
        }

        // Example: two active profiles, neither with GROUP_PUSH_FILTERS, disable SOCIAL and
        // SERVICE; the other types stay enabled.
        if (hasNoPushAccounts()) {
            disableFilter(PushFilter.Type.SOCIAL);
            disableFilter(PushFilter.Type.SERVICE);
        }
    }

    @Override
    public void onFiltersLoadingFailed() {
        AppReporter.getInstance(getApplicationContext())
                .createBuilder()
                .withMessage(R.string.error_loading_push_filters)
                .show();
    }

    public void disableFilter(PushFilter.Type type) {
        findFilterPreference(type).setEnabled(false);
    }

    private Preference findFilterPreference(PushFilter.Type type) {
        return findPreference(type.getKey());
    }

    /**
     * True when the active profile list is empty or no login has GROUP_PUSH_FILTERS; stops at the
     * first login that has it.
     */
    public boolean hasNoPushAccounts() {
        CommonDataManager dataManager = CommonDataManager.getInstance(getApplicationContext());
        for (MailboxProfile profile : dataManager.getActiveProfiles()) {
            if (dataManager
                    .checkFeatureForLogin(profile.getLogin(), MailFeature.GROUP_PUSH_FILTERS)) {
                return false;
            }
        }
        return true;
    }

    protected CommonDataManager getDataManager() {
        // Reads the data manager held by the application object; the cast requires the application
        // to be a MailApplication.
        return ((MailApplication) getApplicationContext()).getDataManager();
    }

}
