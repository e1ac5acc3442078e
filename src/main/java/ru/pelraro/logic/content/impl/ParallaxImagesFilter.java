/*
 * Filters banner content for parallax ads sized to the mail list. For each ad provider it picks
 * the parallax image whose size is nearest, by Euclidean distance, to the list size. It picks once
 * as is and once with width and height swapped, and stores both picks on the provider. Content
 * that has a parallax image and no closed parallax banner is preferred. If no content qualifies,
 * the content with no parallax images is returned instead. Content with a parallax image whose
 * banner was closed is always dropped.
 */
package ru.pelraro.logic.content.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.cmd.database.CollectionFilter;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;

public class ParallaxImagesFilter implements CollectionFilter<BannersContent> {

    /**
     * Target size for the distance; it is also the only field in equals and hashCode, so two
     * filters for the same size are equal.
     */
    private final Advertising.MailListSize mailListSize;

    public ParallaxImagesFilter(Advertising.MailListSize mailListSize) {
        this.mailListSize = mailListSize;
    }

    @Override
    public Collection<BannersContent> filter(Collection<BannersContent> input) {
        // Holds content that has parallax images and no closed parallax banner.
        List<BannersContent> filterNotNull = new ArrayList<>();
        // Holds content with no parallax image at all.
        List<BannersContent> filterNull = new ArrayList<>();

        for (BannersContent bannersContent : input) {
            boolean hasParallax = false;
            // Stays 0 unless some banner with a parallax provider has a nonzero close timestamp.
            long mostRecentClosedTimestamp = 0L;
            for (AdvertisingBanner advertisingBanner : bannersContent.getBanners()) {
                Collection<AdsProvider> adsProviders = advertisingBanner.getAdsProviders();
                for (AdsProvider adsProvider : adsProviders) {
                    // Called for every provider even after a match, because it also sets the
                    // provider's current portrait and landscape images.
                    boolean hasParallaxProvider = selectParallaxImages(adsProvider);
                    if (hasParallaxProvider) {
                        hasParallax = true;
                        // Only banners with a parallax provider count; close timestamps 0 and 5
                        // give a maximum of 5, which drops the content.
                        mostRecentClosedTimestamp = Math.max(mostRecentClosedTimestamp, advertisingBanner.getCloseTimestamp());
                    }
                }
                advertisingBanner.setAdsProviders(adsProviders);
            }
            if (hasParallax) {
                // Parallax content with a closed banner lands in neither list.
                if (mostRecentClosedTimestamp == 0L) {
                    filterNotNull.add(bannersContent);
                }
            } else {
                filterNull.add(bannersContent);
            }
        }

        // Example: one parallax content with a closed banner and one content without parallax
        // leave filterNotNull empty, so the second content is returned alone; empty input returns
        // an empty list.
        return filterNotNull.isEmpty() ? filterNull : filterNotNull;
    }

    private boolean selectParallaxImages(AdsProvider adsProvider) {
        // With no parallax images both picks stay null, the setters below clear any earlier
        // choice, and the method returns false.
        AdsParallaxImage portraitBanner = null;
        double minPortraitDistance = Double.MAX_VALUE;
        AdsParallaxImage landscapeBanner = null;
        double minLandscapeDistance = Double.MAX_VALUE;
        for (AdsParallaxImage parallaxBannerTag : adsProvider.getParallaxImages()) {
            double portraitDistance = distanceToListSize(
                    parallaxBannerTag.getWidth(),
                    parallaxBannerTag.getHeight());
            // Width and height are swapped to measure the image rotated; for a 320x480 list, a
            // 480x320 image scores about 226.3 as portrait and 0 as landscape.
            double landscapeDistance = distanceToListSize(
                    parallaxBannerTag.getHeight(),
                    parallaxBannerTag.getWidth());
            // Strict less-than, so on a tie the first image in iteration order wins.
            if (portraitDistance < minPortraitDistance) {
                portraitBanner = parallaxBannerTag;
                minPortraitDistance = portraitDistance;
            }
            if (landscapeDistance < minLandscapeDistance) {
                landscapeBanner = parallaxBannerTag;
                minLandscapeDistance = landscapeDistance;
            }
        }

        adsProvider.setCurrentParallaxPortraitImage(portraitBanner);
        adsProvider.setCurrentParallaxLandscapeImage(landscapeBanner);

        // Any distance is below Double.MAX_VALUE, so this is true exactly when the provider has at
        // least one parallax image.
        return portraitBanner != null || landscapeBanner != null;
    }

    private double distanceToListSize(int width, int height) {
        return Math.sqrt(
                Math.pow(width - mailListSize.getWidth(), 2) +
                        Math.pow(height - mailListSize.getHeight(), 2));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParallaxImagesFilter parallaxImagesFilter = (ParallaxImagesFilter) o;
        return Objects.equals(mailListSize, parallaxImagesFilter.mailListSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mailListSize);
    }
}
