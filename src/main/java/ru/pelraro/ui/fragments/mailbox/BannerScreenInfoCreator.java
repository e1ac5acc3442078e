/*
 * Creates timing info stamped with the current time. Server carousel banners get a poll interval
 * of 60, other or null banners keep the default 5, and the default info uses 100.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.Nullable;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class BannerScreenInfoCreator {

    public BannerOnScreenInfo createInfo(@Nullable AdvertisingBanner banner) {
        BannerOnScreenInfo bannerInfo = new BannerOnScreenInfo(System.currentTimeMillis());
        if (banner == null) {
            return bannerInfo;
        }
        AdsProvider provider = banner.getCurrentProvider();
        // A null provider falls through and keeps the default interval.
        if (provider != null && provider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL) {
            bannerInfo.setPollInterval(60);
        }
        return bannerInfo;
    }

    public BannerOnScreenInfo createDefaultInfo() {
        BannerOnScreenInfo bannerInfo = new BannerOnScreenInfo(System.currentTimeMillis());
        bannerInfo.setPollInterval(100);
        return bannerInfo;
    }
}
