/*
 * Contract for querying and recording a promo, with a small immutable holder carrying the text and
 * key of the promo to show.
 */
package ru.pelraro.logic.promo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PromoManager {

    boolean isHighlightActive();
    boolean isBadgeVisible();
    boolean isNoticeVisible();

    @Nullable
    PromoFeature getPromoFeature();

    void promoteHighlightedFeature();

    void promoteUnhighlightedFeature();

    void markFeatureShown(@Nullable PromoFeature promoFeature);

    /**
     * Holds three strings passed in at construction; getKey is what markFeatureShown
     * implementations receive back to record the feature as shown.
     */
    final class PromoFeature {

        private final String title;
        private final String description;
        private final String key;

        public PromoFeature(@NonNull String title, @NonNull String description, @NonNull String key) {
            this.title = title;
            this.description = description;
            this.key = key;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public String getDescription() {
            return description;
        }

        @NonNull
        public String getKey() {
            return key;
        }
    }

}
