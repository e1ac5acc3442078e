/*
 * Base for push settings screens that keeps the push filters in sync while the screen is visible.
 * onCreate builds the data manager, a filters loader that reports to this activity, and a change
 * observer supplied by the subclass. onStart registers the observer and subscribes the loader, and
 * onStop undoes both. logNotificationsState pushes the current settings for every account, then
 * reports the state to analytics.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.util.push.SettingsUtil;

public abstract class PushBaseSettingsActivity extends SwitchActivity implements OnFiltersLoadedListener.Subscriber {

    private PushFiltersLoader filtersLoader;
    private CommonDataManager dataManager;
    private PushFilterChangedObserver filterObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = CommonDataManager.getInstance(this);
        filtersLoader = new PushFiltersLoader(this, dataManager);
        filterObserver = createFilterObserver();
    }

    /**
     * Called from onCreate after dataManager and filtersLoader are set, so an implementation can
     * use getFiltersLoader.
     */
    protected abstract PushFilterChangedObserver createFilterObserver();

    @Analytics
    public void logNotificationsState(@Analytics.Param boolean state) {
        SettingsUtil.sendSettingsAllAccounts(this);

        Map<String, String> p = new LinkedHashMap<>();
        p.put("State", String.valueOf(state));

        if((Object) this instanceof DummyContext) {
            return;
        }
        AnalyticsLogger.getInstance(this).logEvent("Notifications_State", p);
    }

    /**
     * Requires the application context to be a MailApplication; the cast fails otherwise.
     */
    protected boolean isPushRegistered() {
        return ((MailApplication) getApplicationContext()).getPushTransport().isRegistered();
    }


    @Override
    protected void onStart() {
        super.onStart();
        dataManager.registerResourceObserver(filterObserver);
        filtersLoader.subscribe();
    }

    @Override
    protected void onStop() {
        super.onStop();
        filtersLoader.unsubscribe();
        dataManager.unregisterResourceObserver(filterObserver);
    }

    protected PushFiltersLoader getFiltersLoader() {
        return filtersLoader;
    }
}
