package ru.pelraro.logic.content;

import ru.pelraro.imageloader.ImageDownloader;

/**
 * Read-only view of an advertisement's texts, image and icon addresses, rating and avatar
 * downloader.
 */
public interface MyTargetAd {
    String getTitle();

    String getImageUrl();

    ImageDownloader getAvatarDownloader();

    CharSequence getDescription();

    double getRating();

    CharSequence getCtaTitle();

    String getIconUrl();
}
