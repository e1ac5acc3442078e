/*
 * Location tracker that gathers banner ids from plain ids or track models and turns each user
 * event into a BannersAction statistic rule. Every rule becomes a SelectAndInsertAdsStatCmd for
 * this location type, queued on the shared executor, so records are written asynchronously in call
 * order. Closing also stamps each tracked banner and reports it to the data manager. The
 * interface's track and with methods are thin aliases for the record, add and set methods.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.cmd.SelectAndInsertAdsStatCmd;
import ru.pelraro.logic.content.AdsTracker;
import ru.pelraro.logic.content.BaseSelectStatisticRule;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class AdsTrackerImpl extends AdsManagerImpl.AbstractAdsTrackerImpl {

    /**
     * Package-visible so the card subclass builds its rules from the same ids. The same list
     * object is handed to every rule.
     */
    final List<Long> ids = new ArrayList<>();
    private final List<TrackModel> trackModels = new ArrayList<>();
    private final AdLocation.Type type;
    /**
     * Zero until setProviderError or trackId sets it; recordProviderError sends whatever value is
     * held.
     */
    private long providerErrorCode = 0;

    public AdsTrackerImpl(Context context, CommonDataManager dataManager, AdLocation.Type adsLocation, ExecutorService executorService, ExecutorSelector executorSelector) {
        super(context, dataManager, executorService, executorSelector);
        this.type = adsLocation;
    }

    public AdsTrackerImpl addModels(TrackModel... trackModel) {
        trackModels.addAll(Arrays.asList(trackModel));
        // The tracked models' ids go into the same list that addIds fills, which every rule reads.
        collectIds();
        return this;
    }

    public AdsTrackerImpl addIds(Long... bannerId) {
        ids.addAll(Arrays.asList(bannerId));
        return this;
    }

    public AdsTrackerImpl setProviderError(long errorCode) {
        providerErrorCode = errorCode;
        return this;
    }

    private void collectIds() {
        for (TrackModel trackModel : trackModels) {
            ids.add(trackModel.getId());
        }
    }

    public AdsTrackerImpl recordClick() {
        // A click also records a show, queued just before the click rule.
        recordShown();
        executeRule(new BaseSelectStatisticRule.BannersAction(ids, AdsStatistic.ActionType.CLICK));
        return this;
    }

    public AdsTrackerImpl recordDeeplinkClick() {
        recordShown();
        executeRule(new BaseSelectStatisticRule.BannersAction(ids, AdsStatistic.ActionType.ONDEEPLINKCLICK));
        return this;
    }

    public AdsTrackerImpl recordShown() {
        executeRule(new BaseSelectStatisticRule.BannersAction(ids, AdsStatistic.ActionType.SHOWNONSCROLL));
        return this;
    }

    Set<AdvertisingBanner> collectBanners() {
        // A set, so equal banners from several models are stamped and reported once.
        Set<AdvertisingBanner> result = new HashSet<>();
        for (TrackModel trackModel : trackModels) {
            result.add(trackModel.getBanner());
        }
        return result;
    }

    public AdsTrackerImpl recordClosed() {
        for (AdvertisingBanner banner : collectBanners()) {
            // Each banner gets its own current time and is then reported with the tracker's
            // callback, which is a stub when none was set.
            banner.setCloseTimestamp(System.currentTimeMillis());
            getDataManager().reportBannerEvent(banner, getCallback());
        }
        executeRule(new BaseSelectStatisticRule.BannersAction(ids, AdsStatistic.ActionType.CLOSEDBYUSER));
        return this;
    }

    public AdsTrackerImpl recordProviderError() {
        executeRule(new BaseSelectStatisticRule.ExternalProviderError(providerErrorCode));
        return this;
    }

    public AdsTrackerImpl injectFail(int count) {
        executeRule(new BaseSelectStatisticRule.InjectFail(count));
        return this;
    }

    protected void executeRule(BaseSelectStatisticRule rule) {
        // The command carries this tracker's location type and the rule's own action type; execute
        // only queues it.
        execute(new SelectAndInsertAdsStatCmd(getContext(), type, rule, rule.getActionType()));
    }

    @Override
    public AdsTracker withModels(TrackModel[] trackModels) {
        return addModels(trackModels);
    }

    @Override
    public AdsTracker withIds(Long[] ids) {
        return addIds(ids);
    }

    @Override
    public AdsTracker trackProviderError() {
        return recordProviderError();
    }

    @Override
    public AdsTracker trackOpen() {
        return recordDeeplinkClick();
    }

    @Override
    public AdsTracker trackShow() {
        return recordShown();
    }

    @Override
    public AdsTracker trackClose() {
        return recordClosed();
    }

    @Override
    public AdsTracker trackCount(int count) {
        return injectFail(count);
    }

    @Override
    public AdsTracker trackClick() {
        return recordClick();
    }

    @Override
    public AdsTracker trackId(long bannerId) {
        // The value given here becomes the provider error code, not a banner id in the ids list.
        return setProviderError(bannerId);
    }
}
