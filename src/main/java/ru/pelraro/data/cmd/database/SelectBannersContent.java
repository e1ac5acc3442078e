/*
 * Loads BannersContent through the base ads command and processes each loaded content in two
 * steps. First it clears close timestamps whose close timeout has run out and writes those banners
 * back. Then it rebuilds the content's collections as ArrayList copies and drops banners that have
 * no ads providers.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;

public class SelectBannersContent extends SelectAdsContentCommand<BannersContent> {

    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1L);

    public SelectBannersContent(Context context, AdsQueryFilter queryFilters, CollectionFilter<BannersContent> collectionFilter) {
        super(context, BannersContent.class, queryFilters, collectionFilter);
    }

    private void closeExpiredBanners(BannersContent banners) throws SQLException {
        long timeoutSec = banners.getSettings().getCloseTimeout();
        // Example: a close timeout of 30 seconds gives 30000 ms, and a banner closed at time T is
        // reopened once the current time reaches T + 30000. A banner whose timestamp is already 0
        // also passes the check and is written again with 0.
        long timeoutInMillis = ONE_SECOND_MILLIS * timeoutSec;
        for (AdvertisingBanner banner : banners.getBanners()) {
            if (System.currentTimeMillis() >= timeoutInMillis + banner.getCloseTimestamp()) {
                banner.setCloseTimestamp(0l);
                getDao(AdvertisingBanner.class).update(banner);
            }
        }
    }

    @Override
    void onContentLoaded(BannersContent content) throws SQLException {
        super.onContentLoaded(content);
        // Expiry runs before cleanup, so it sees every loaded banner, including ones the cleanup
        // later removes.
        closeExpiredBanners(content);
        cleanupContent(content);
    }

    private BannersContent cleanupContent(BannersContent banners) throws SQLException {
        banners.setStatistics(new ArrayList<>(banners.getStatistics()));
        banners.setAdvertisingBanners(new ArrayList<>(banners.getBanners()));
        banners.setWhitelist(new ArrayList<>(banners.getWhitelist()));
        banners.setMailCategories(new ArrayList<>(banners.getMailCategories()));
        // The iterator is taken from getBanners() after the copy was set, so removing a banner
        // affects this in-memory list and not the stored rows.
        Iterator<AdvertisingBanner> i = banners.getBanners().iterator();
        while (i.hasNext()) {
            AdvertisingBanner banner = i.next();
            banner.setStatistics(new ArrayList<>(banner.getStatistics()));
            Collection<AdsProvider> buf = banner.getAdsProviders();
            ArrayList<AdsProvider> providers = new ArrayList<>();
            banner.setAdsProviders(providers);
            for (AdsProvider provider : buf) {
                providers.add(provider);
                provider.setStatistics(new ArrayList<>(provider.getStatistics()));
            }
            if (banner.getAdsProviders().isEmpty()) {
                //banners without providers are removed
                i.remove();
            }
        }
        return banners;
    }
}
