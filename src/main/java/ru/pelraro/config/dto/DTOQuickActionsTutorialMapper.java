/*
 * Turns the quick-actions tutorial section of the downloaded configuration into an immutable
 * Configuration.QuickActionsTutorial. map reads the enabled flag, the step value and the design
 * text, and resolves the text to a DesignName constant. It wraps all three in the private value
 * class QuickActionsTutorialImpl, whose equals and hashCode let two mapped results be compared by
 * content.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOQuickActionsTutorialMapper implements DTOMapper<DTOConfiguration.Config.QuickActionsTutorial, Configuration.QuickActionsTutorial> {

    @Override
    public Configuration.QuickActionsTutorial map(DTOConfiguration.Config.QuickActionsTutorial dto) {
        Configuration.QuickActionsTutorial.DesignName designName;
        // Upper-casing with Locale.ENGLISH makes the text match enum constant names whatever the
        // device locale, so "small_swipe_with_background" resolves to SMALL_SWIPE_WITH_BACKGROUND.
        // Text that names no constant makes valueOf throw, and the design falls back to that same
        // constant.
        try {
            designName = Configuration.QuickActionsTutorial.DesignName.valueOf(dto.getText().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            designName = Configuration.QuickActionsTutorial.DesignName.SMALL_SWIPE_WITH_BACKGROUND;
        }
        return new QuickActionsTutorialImpl(dto.getEnabled(), dto.getStep(), designName);
    }

    private static class QuickActionsTutorialImpl implements Configuration.QuickActionsTutorial {

        private final boolean mIsEnabled;
        /**
         * Holds the step value from the DTO, which getShowCount returns under that name.
         */
        private final int mStartCounter;
        private final DesignName mName;

        QuickActionsTutorialImpl(boolean isEnabled, int startCounter, @NonNull DesignName name) {
            mIsEnabled = isEnabled;
            mStartCounter = startCounter;
            mName = name;
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public int getShowCount() {
            return mStartCounter;
        }

        @NonNull
        @Override
        public DesignName getDesign() {
            return mName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            QuickActionsTutorialImpl that = (QuickActionsTutorialImpl) o;

            if (mIsEnabled != that.mIsEnabled) {
                return false;
            }
            if (mStartCounter != that.mStartCounter) {
                return false;
            }
            return mName == that.mName;

        }

        @Override
        public int hashCode() {
            // Standard 31-based fold: enabled with counter 3 gives 31 * 1 + 3 = 34, then 31 * 34
            // plus the design's hash. An enum's hash is identity-based, so the final value can
            // differ between runs.
            int result = (mIsEnabled ? 1 : 0);
            result = 31 * result + mStartCounter;
            result = 31 * result + mName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "QuickActionsTutorialImpl{" +
                    "mIsEnabled=" + mIsEnabled +
                    ", mStartCounter=" + mStartCounter +
                    ", mName=" + mName +
                    '}';
        }
    }
}
