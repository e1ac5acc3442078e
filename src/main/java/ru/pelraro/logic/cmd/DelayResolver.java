/*
 * Each constant works out a long delay value from its own source: DEFAULT reads it from the
 * settings through BaseSettingsActivity.getDelay, and SMART_REPLY_CHOICE reads the smart-replies
 * timeout from the current configuration.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

public enum DelayResolver {
    DEFAULT() {
        @Override
        public long resolve(Context context) {
            return BaseSettingsActivity.getDelay(context);
        }
    },

    SMART_REPLY_CHOICE() {
        @Override
        public long resolve(Context context) {
            // The value is read from the configuration on every call, so it follows the
            // configuration repository's current state.
            return ConfigurationRepository.getInstance(context).getConfiguration().getNotificationSmartReplies().getTimeout();
        }
    };

    public abstract long resolve(Context context);
}
