/*
 * Adapts a bonus-offline DTO into Configuration.BonusOfflineSettings by copying its values into a
 * value object once, at construction. The mapper itself holds no state, and each map call creates
 * a new BonusOfflineSettingsImpl. Because values are read only once, later changes to the DTO are
 * not seen by a settings object that already exists.
 */
package ru.pelraro.config.dto;

import java.util.Objects;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOBonusOfflineMapper implements DTOMapper<DTOConfiguration.Config.BonusOffline, Configuration.BonusOfflineSettings> {
    @Override
    public Configuration.BonusOfflineSettings map(DTOConfiguration.Config.BonusOffline bonusOffline) {
        return new BonusOfflineSettingsImpl(bonusOffline);
    }

    /**
     * Value object whose equality and hashing cover all seven fields, so two instances built from
     * DTOs with equal values compare equal and hash alike.
     */
    public static class BonusOfflineSettingsImpl implements Configuration.BonusOfflineSettings {
        /**
         * These fields are not final but have no setters; only the constructor writes them.
         */
        private boolean mIsEnabled;
        private int mSyncPeriodInDays;
        private String mTermsOfAgreementUrl;
        private String mFeedbackUrl;
        private boolean mIsPromoInToolbarEnabled;
        private boolean mIsPromoButtonNewEnabled;
        private boolean mIsPromoStarInSidebarEnabled;

        /**
         * Source mapping: enabled; amount as the days limit; title as the terms URL; description
         * as the feedback URL; showBanner for the toolbar promo; autoClaim for the new promo
         * button; notify for the sidebar star.
         */
        BonusOfflineSettingsImpl(DTOConfiguration.Config.BonusOffline bonusOffline) {
            mIsEnabled = bonusOffline.getEnabled();
            mSyncPeriodInDays = bonusOffline.getAmount();
            mTermsOfAgreementUrl = bonusOffline.getTitle();
            mFeedbackUrl = bonusOffline.getDescription();
            mIsPromoInToolbarEnabled = bonusOffline.getShowBanner();
            mIsPromoButtonNewEnabled = bonusOffline.getAutoClaim();
            mIsPromoStarInSidebarEnabled = bonusOffline.getNotify();
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public int getDaysLimit() {
            return mSyncPeriodInDays;
        }

        @Override
        public String getTermsOfAgreementUrl() {
            return mTermsOfAgreementUrl;
        }

        @Override
        public String getFeedbackUrl() {
            return mFeedbackUrl;
        }

        @Override
        public boolean isPromoInToolbarEnabled() {
            return mIsPromoInToolbarEnabled;
        }

        @Override
        public boolean isPromoButtonNewEnabled() {
            return mIsPromoButtonNewEnabled;
        }

        @Override
        public boolean isPromoStarInSidebarEnabled() {
            return mIsPromoStarInSidebarEnabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass instead of using instanceof means a subclass instance never
            // equals a base instance, which keeps equals symmetric.
            if (o == null || getClass() != o.getClass()) return false;
            BonusOfflineSettingsImpl that = (BonusOfflineSettingsImpl) o;
            return mIsEnabled == that.mIsEnabled &&
                    mSyncPeriodInDays == that.mSyncPeriodInDays &&
                    mIsPromoInToolbarEnabled == that.mIsPromoInToolbarEnabled &&
                    mIsPromoButtonNewEnabled == that.mIsPromoButtonNewEnabled &&
                    mIsPromoStarInSidebarEnabled == that.mIsPromoStarInSidebarEnabled &&
                    Objects.equals(mTermsOfAgreementUrl, that.mTermsOfAgreementUrl) &&
                    Objects.equals(mFeedbackUrl, that.mFeedbackUrl);
        }

        @Override
        public int hashCode() {
            // Uses the same seven fields as equals, which keeps the equals and hashCode contract;
            // null strings contribute zero to the hash.
            return Objects.hash(mIsEnabled, mSyncPeriodInDays, mTermsOfAgreementUrl, mFeedbackUrl, mIsPromoInToolbarEnabled, mIsPromoButtonNewEnabled, mIsPromoStarInSidebarEnabled);
        }

        @Override
        public String toString() {
            // Diagnostic text that lists every field under its field name, with the two URL values
            // quoted.
            return "BonusOfflineSettingsImpl{" +
                    "mIsEnabled=" + mIsEnabled +
                    ", mSyncPeriodInDays=" + mSyncPeriodInDays +
                    ", mTermsOfAgreementUrl='" + mTermsOfAgreementUrl + '\'' +
                    ", mFeedbackUrl='" + mFeedbackUrl + '\'' +
                    ", mIsPromoInToolbarEnabled=" + mIsPromoInToolbarEnabled +
                    ", mIsPromoButtonNewEnabled=" + mIsPromoButtonNewEnabled +
                    ", mIsPromoStarInSidebarEnabled=" + mIsPromoStarInSidebarEnabled +
                    '}';
        }
    }
}
