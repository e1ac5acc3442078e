/*
 * Three ad card image sizes, 600, 300 and 150. Each has a constant-specific getImageUrl that picks
 * the matching URL field from an AdsCardImage.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.AdsCardImage;

public enum AdsCardImageSize {
    LARGE(600) {
        @Override
        public String getImageUrl(@NonNull AdsCardImage image) {
            return image.getImageLargeSize();
        }
    },
    MEDIUM(300) {
        @Override
        public String getImageUrl(@NonNull AdsCardImage image) {
            return image.getImageMediumSize();
        }
    },
    SMALL(150) {
        @Override
        public String getImageUrl(@NonNull AdsCardImage image) {
            return image.getImageSmallSize();
        }
    };

    /**
     * The number given to each constant, returned unchanged by getPixelSize.
     */
    private final int mPixelSize;

    AdsCardImageSize(final int pixelSize) {
        mPixelSize = pixelSize;
    }

    public int getPixelSize() {
        return mPixelSize;
    }

    public abstract String getImageUrl(@NonNull AdsCardImage image);
}
