/*
 * Card variant of the location tracker: it records the same events as its parent but builds
 * CardsAction rules instead of BannersAction rules over the collected banner ids.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.BaseSelectStatisticRule;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class AdsCardTrackerImpl extends AdsTrackerImpl {

	public AdsCardTrackerImpl(Context context, CommonDataManager dataManager, AdLocation.Type adsLocation, ExecutorService executorService, ExecutorSelector executorSelector) {
		super(context, dataManager, adsLocation, executorService, executorSelector);
	}

	@Override
	public AdsTrackerImpl recordClick() {
		// A click is also counted as a show. The shown rule is submitted first, so on a
		// single-thread executor it runs before the click rule.
		recordShown();
		executeRule(new BaseSelectStatisticRule.CardsAction(ids, AdsStatistic.ActionType.CLICK));
		return this;
	}

	@Override
	public AdsTrackerImpl recordDeeplinkClick() {
		recordShown();
		executeRule(new BaseSelectStatisticRule.CardsAction(ids, AdsStatistic.ActionType.ONDEEPLINKCLICK));
		return this;
	}

	@Override
	public AdsTrackerImpl recordShown() {
		executeRule(new BaseSelectStatisticRule.CardsAction(ids, AdsStatistic.ActionType.SHOWNONSCROLL));
		return this;
	}

	@Override
	public AdsTrackerImpl recordClosed() {
		// Closed banners are stamped and reported to the data manager before the closed-by-user
		// statistic is queued.
		for (AdvertisingBanner banner : collectBanners()) {
			banner.setCloseTimestamp(System.currentTimeMillis());
			getDataManager().reportBannerEvent(banner, getCallback());
		}
		executeRule(new BaseSelectStatisticRule.CardsAction(ids, AdsStatistic.ActionType.CLOSEDBYUSER));
		return this;
	}

}
