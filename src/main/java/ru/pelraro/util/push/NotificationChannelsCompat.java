/*
 * Returns a NotificationChannels that fits the running Android version. With channel support it
 * builds the API 26 implementation and, on the first call in the process, creates the new-mail
 * group and the info and sending channels. Without channel support it returns NoChannels, whose
 * ids mirror the real ones and whose set-up methods do nothing. Each call returns a new object,
 * while the one-time set-up state lives in a static flag.
 */
package ru.pelraro.util.push;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.utils.SdkUtils;

/**
 * Gives the channels for the running Android version: the real ones from O on, otherwise ids that
 * notifications are built with and that the system ignores.
 */
public final class NotificationChannelsCompat {

    /**
     * Only NoChannels uses these ids; the new-mail id gets the login added in front of it.
     */
    private static final String NEW_MESSAGE_CHANNEL_ID = "new_message_channel_id";
    private static final String INFO_CHANNEL_ID = "information_channel_id";
    private static final String SENDING_CHANNEL_ID = "sending_channel_id";

    /**
     * The group and the shared channels are created once per process, on first use, so every
     * notification finds its channel.
     */
    private static final AtomicBoolean sCommonChannelsCreated = new AtomicBoolean();

    private NotificationChannelsCompat() {
    }

    public static NotificationChannels from(Context context) {
        if (SdkUtils.supportsNotificationChannels()) {
            // Built on the application context, so the returned object does not keep the caller's
            // context.
            NotificationChannels channels = new NotificationChannelsApi26Impl(context.getApplicationContext());
            // compareAndSet checks and flips the flag in one step, so if two threads call at once
            // only one of them runs the three set-up calls. Per-login channels are not created
            // here; the updater creates them before posting.
            if (sCommonChannelsCreated.compareAndSet(false, true)) {
                channels.initNewMessageGroup();
                channels.initInfoChannel();
                channels.initSendingChannel();
            }
            return channels;
        }
        return new NoChannels();
    }

    /**
     * The ids have the form of the channel ids from O on; creating and deleting do nothing.
     */
    private static class NoChannels implements NotificationChannels {

        @Override
        public String getNewMessageChannelId(@NonNull String login) {
            // For login "user" this gives "user_new_message_channel_id", one id per account, in
            // the same shape as the per-login channels from O on.
            return String.format("%s_%s", login, NEW_MESSAGE_CHANNEL_ID);
        }

        @Override
        public String getInfoChannelId() {
            return INFO_CHANNEL_ID;
        }

        @Override
        public String getSendingChannelId() {
            return SENDING_CHANNEL_ID;
        }

        @Override
        public void initUserChannels(Collection<String> currentLoginList) {
        }

        @Override
        public void initNewMessageGroup() {
        }

        @Override
        public void initSendingChannel() {
        }

        @Override
        public void initInfoChannel() {
        }

        @Override
        public void initNewMessageUserChannel(String login) {
        }

        @Override
        public void deleteNewMessageUserChannel(String login) {
        }
    }
}
