/*
 * Tracker built from a fixed collection of statistics: each user event picks the URLs registered
 * for that action type and hands them to the data manager to send, with the tracker's callback.
 * Unlike the location trackers, its record methods queue no command on the executor. Its id,
 * model, error and count methods keep nothing and send nothing.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.logic.content.AdsTracker;
import ru.pelraro.logic.content.AdvertisingFactory;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class AdsTrackerStat extends AdsManagerImpl.AbstractAdsTrackerImpl {
	private final AdvertisingFactory advertisingFactory;
	/**
	 * Kept as the given reference and filtered again on every record call.
	 */
	private final Collection<AdsStatistic> statistics;

	public AdsTrackerStat(Context context, CommonDataManager dataManager, ExecutorService executorService,
	                      ExecutorSelector executorSelector, Collection<AdsStatistic> statistics) {
		super(context, dataManager, executorService, executorSelector);
		this.statistics = statistics;
		advertisingFactory = new AdvertisingFactory();
	}

	public AdsTrackerStat recordClick() {
		return recordAction(AdsStatistic.ActionType.CLICK);
	}

	public AdsTrackerStat recordDeeplinkClick() {
		return recordAction(AdsStatistic.ActionType.ONDEEPLINKCLICK);
	}

	public AdsTrackerStat recordShown() {
		return recordAction(AdsStatistic.ActionType.SHOWNONSCROLL);
	}

	public AdsTrackerStat recordClosed() {
		return recordAction(AdsStatistic.ActionType.CLOSEDBYUSER);
	}

	private AdsTrackerStat recordAction(AdsStatistic.ActionType action) {
		// An action with no matching statistics yields an empty URL list, which is still passed on
		// to sendAdsStatistic.
		List<String> filteredUrls = advertisingFactory.filterUrlsByActionType(statistics, action);
		// The list is copied into an array of the same size because createUrls takes an array.
		String[] urls = new String[filteredUrls.size()];
		urls = filteredUrls.toArray(urls);
		Collection<AdvertisingUrl> advertisingUrls = advertisingFactory.createUrls(urls);
		getDataManager().sendAdsStatistic(action, advertisingUrls, getCallback());
		return this;
	}

	/**
	 * These five methods return the tracker unchanged, so calls through the interface aliases have
	 * no effect here.
	 */
	public AdsTrackerStat injectFail(int count) {return this;}

	public AdsTrackerStat setProviderError(long errorCode) {return this;}

	public AdsTrackerStat addIds(Long... bannerId) {return this;}

	public AdsTrackerStat addModels(TrackModel... trackModel) {return this;}

	public AdsTrackerStat recordProviderError() {return this;}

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
		// The provider error method is a no-op here, so this sends nothing for this tracker.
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
		// The id goes to the no-op setProviderError, so it is dropped.
		return setProviderError(bannerId);
	}
}
