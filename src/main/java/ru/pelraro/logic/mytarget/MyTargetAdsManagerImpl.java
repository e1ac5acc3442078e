/*
 * Keeps one appwall ad object per configured section, keyed by the section order, and sends load
 * requests for them to the data manager. Every public load path first re-reads the configuration
 * and re-registers sections. This means a section added at runtime gets an ad before it is looked
 * up. Ads cache their banners for one hour. A refresh drops that period to zero for one load and
 * then restores it. Each ad carries the account emails and, when present, an install campaign id
 * as custom parameters.
 */
package ru.pelraro.logic.mytarget;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.my.target.common.CustomParams;
import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.MyTargetSection;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.utils.Locator;

public class MyTargetAdsManagerImpl implements MyTargetAdsManager {
    private final Context appContext;
    private final CommonDataManager dataManager;
    /**
     * Keyed by section order. Iteration follows first insertion, so the lists passed to the data
     * manager keep the configuration order. Entries are only added or replaced, never removed.
     */
    private final Map<Integer, AppwallAdWrapper> wrappers = new LinkedHashMap<>();

    public MyTargetAdsManagerImpl(Context context) {
        appContext = context.getApplicationContext();
        dataManager = CommonDataManager.getInstance(context);
    }

    private List<Configuration.AppWallSection> fetchAppWallSections() {
        return ConfigurationRepositoryImpl.getInstance(appContext)
                .getConfiguration().getAppWallSections();
    }

    private void registerSections(List<Configuration.AppWallSection> sections) {
        for (Configuration.AppWallSection section : sections) {
            int sectionId = section.getOrder();
            // Each call rebuilds the wrapper for every configured section, reusing an earlier ad
            // for the same order so that shown banners keep their ad object.
            AppwallAdWrapper existing = wrappers.get(sectionId);
            NativeAppwallAd ad = existing != null
                    ? existing.getAd() : createAd(sectionId, TimeUnit.HOURS.toMillis(1L));
            wrappers.put(sectionId, new AppwallAdWrapper(section, ad));
        }
    }

    /**
     * The section order is also used as the ad's slot id, and the cache period is in milliseconds.
     */
    private NativeAppwallAd createAd(int sectionId, long cachePeriod) {
        NativeAppwallAd ad = new NativeAppwallAd(sectionId, appContext);
        applyParams(ad.getCustomParams());
        ad.setCachePeriod(cachePeriod);
        return ad;
    }

    public static MyTargetAdsManager from(Context context) {
        // Goes through the application context, so every caller shares the instance that the
        // locator holds.
        return Locator.from(context.getApplicationContext()).locate(MyTargetAdsManager.class);
    }

    @Override
    public void handleBannerClick(int position, NativeAppwallBanner banner) {
        // The position is used as a section order key, so it has to match a configured order.
        wrappers.get(position).getAd().handleBannerClick(banner);
    }

    @Override
    public void handleBannerShow(int position, NativeAppwallBanner banner) {
        wrappers.get(position).getAd().handleBannerShow(banner);
    }

    @Override
    public void refresh() {
        // Registers sections first, so ads for newly configured sections are also reset.
        registerSections(fetchAppWallSections());
        for (AppwallAdWrapper wrap : wrappers.values()) {
            // A zero cache period makes the next load ignore cached banners.
            wrap.getAd().setCachePeriod(0L);
        }
        loadAllSections(new DataManager.Callback<LoadAdsListener>() {
            @Override
            public void handle(DataManager.Call<LoadAdsListener> call) {
                call.deliver(new LoadAdsListener() {
                    @Override
                    public void onAdsLoaded(@Nullable List<MyTargetSection> sections) {
                        for (AppwallAdWrapper wrap : wrappers.values()) {
                            // Once the refresh load delivers its result, every ad goes back to the
                            // normal one-hour cache.
                            wrap.getAd().setCachePeriod(TimeUnit.HOURS.toMillis(1L));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadAllSections(DataManager.Callback<LoadAdsListener> callback) {
        registerSections(fetchAppWallSections());
        // Passes a snapshot copy of the map values, so later registrations do not change the list
        // being loaded.
        dataManager.loadAppwallAds(new ArrayList<>(wrappers.values()), callback);
    }

    @Override
    public void loadSection(int position, DataManager.Callback<LoadAdsListener> callback) {
        registerSections(fetchAppWallSections());
        ArrayList<AppwallAdWrapper> sublist = new ArrayList<>();
        // Registration just before the lookup ensures an order present in the configuration has a
        // wrapper.
        sublist.add(wrappers.get(position));
        dataManager.loadAppwallAds(sublist, callback);
    }

    private void applyParams(CustomParams params) {
        params.setEmails(getAccountEmails());
        final String campaignId = getCampaignId();
        // The campaign parameter is added only when an id exists. Emails are always set, even as
        // an empty array.
        if (!TextUtils.isEmpty(campaignId)) {
            params.setCustomParam("install_compaign_id", campaignId);
        }
    }

    private static String getCampaignId() {
        return Distributors.getInstallCampaignId();
    }

    private String[] getAccountEmails() {
        final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(appContext);
        // Collects the names of all accounts of type com.my.mail; these names are sent as the
        // email list.
        final Account[] accounts = accountManager.getAccountsByType("com.my.mail");
        final String[] emails = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++)
            emails[i] = accounts[i].name;
        return emails;
    }
}
