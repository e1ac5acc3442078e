/*
 * Maps the scheduled-send section of the configuration into a Configuration.Schedule value. map
 * copies the enabled flag, the default-time string and the max-delay number into
 * ScheduledSendConfig. That class only stores them and exposes them through isEnabled,
 * getStartTime and getDurationMillis. Its equals and hashCode compare all three fields, so mapped
 * schedules can be compared by content.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOScheduledSendMapper implements DTOMapper<DTOConfiguration.Config.ScheduleSendConfig, Configuration.Schedule> {

    public Configuration.Schedule map(DTOConfiguration.Config.ScheduleSendConfig config) {
        return new ScheduledSendConfig(config.getEnabled(), config.getDefaultTime(), config.getMaxDelay());
    }

    public static class ScheduledSendConfig implements Configuration.Schedule {

        private final boolean mIsEnabled;
        /**
         * Holds the default-time string from the DTO, which getStartTime returns; equals and
         * hashCode dereference it, so they need it non-null.
         */
        private final String mDefaultTab;
        private final long mDelay;

        public ScheduledSendConfig(boolean isEnabled, String defaultTab, long delay) {
            mIsEnabled = isEnabled;
            mDefaultTab = defaultTab;
            mDelay = delay;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ScheduledSendConfig config = (ScheduledSendConfig) o;

            if (mIsEnabled != config.mIsEnabled) {
                return false;
            }
            if (mDelay != config.mDelay) {
                return false;
            }
            return mDefaultTab.equals(config.mDefaultTab);

        }

        @Override
        public String toString() {
            return "ScheduledSendConfig{" +
                    "mIsEnabled=" + mIsEnabled +
                    ", mDefaultTab='" + mDefaultTab + '\'' +
                    ", mDelay=" + mDelay +
                    '}';
        }

        @Override
        public int hashCode() {
            int result = (mIsEnabled ? 1 : 0);
            result = 31 * result + mDefaultTab.hashCode();
            // Folds the 64-bit delay into 32 bits by XOR-ing its high half into its low half; a
            // delay of 60000 has a zero high half and so contributes 60000.
            result = 31 * result + (int) (mDelay ^ (mDelay >>> 32));
            return result;
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public String getStartTime() {
            return mDefaultTab;
        }

        @Override
        public long getDurationMillis() {
            return mDelay;
        }
    }
}
