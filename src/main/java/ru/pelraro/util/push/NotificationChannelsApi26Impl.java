/*
 * Sets up the Android 8.0+ notification channels for a mail app: one new-message channel per login
 * inside a shared group, plus a single info channel and a single sending channel. Each init method
 * first looks the channel up by id through the NotificationManager. A missing channel is built
 * with its sound, vibration and lights. An existing info or sending channel is registered again
 * with only a refreshed name, so settings the user changed are kept. The group from
 * initNewMessageGroup should be registered before any per-login channel, because those channels
 * name it with setGroup.
 */
package ru.pelraro.util.push;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.my.mail.R;

import java.util.Collection;

@RequiresApi(Build.VERSION_CODES.O)
public class NotificationChannelsApi26Impl implements NotificationChannels {
    /**
     * The system stores channels by id, so renaming any of these ids leaves the old channel in
     * place and creates a new one with default settings.
     */
    private static final String NEW_MESSAGE_CHANNEL_ID = "new_message_channel_id";
    private static final String INFO_CHANNEL_ID = "information_channel_id";
    private static final String SENDING_CHANNEL_ID = "sending_channel_id";
    public static final String NEW_MESSAGE_GROUP_CHANNEL_ID = "new_message_channel_group_id";
    private final NotificationManager mNotificationManager;
    private final Context mContext;

    public NotificationChannelsApi26Impl(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    @Override
    public String getNewMessageChannelId(@NonNull String login) {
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
        for (String login : currentLoginList) {
            initNewMessageUserChannel(login);
        }
        clearSoundPreferences();
    }

    @Override
    public void initNewMessageGroup() {
        final String name = mContext.getString(R.string.channel_new_message);
        NotificationChannelGroup channelGroup = new NotificationChannelGroup(NEW_MESSAGE_GROUP_CHANNEL_ID, name);
        // Registering a group under an id that already exists updates its name, so calling this
        // again refreshes the localized title.
        mNotificationManager.createNotificationChannelGroup(channelGroup);
    }

    @Override
    public void initSendingChannel() {
        NotificationChannel channel = mNotificationManager.getNotificationChannel(SENDING_CHANNEL_ID);
        String name = mContext.getString(R.string.channel_send_message);
        // A null result means the channel was never created or has been deleted, so a full setup
        // is needed.
        if (channel == null) {
            channel = new NotificationChannel(
                    SENDING_CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // A null sound URI makes the sending channel silent.
            setSound(channel, null, AudioAttributes.CONTENT_TYPE_SONIFICATION, AudioAttributes.USAGE_NOTIFICATION);
        } else {
            // Calling createNotificationChannel again on an existing id only updates fields such
            // as the name, so the user's importance and sound choices are kept.
            channel.setName(name);
        }
        mNotificationManager.createNotificationChannel(channel);
    }

    @Override
    public void initInfoChannel() {
        NotificationChannel channel = mNotificationManager.getNotificationChannel(INFO_CHANNEL_ID);
        String name = mContext.getString(R.string.channel_info);
        if (channel == null) {
            channel = new NotificationChannel(
                    INFO_CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // Unlike the sending channel, the info channel plays the system default notification
            // sound.
            setSound(channel, Settings.System.DEFAULT_NOTIFICATION_URI, AudioAttributes.CONTENT_TYPE_SONIFICATION, AudioAttributes.USAGE_NOTIFICATION);
            channel.enableVibration(true);
            channel.enableLights(true);
        } else {
            channel.setName(name);
        }
        mNotificationManager.createNotificationChannel(channel);
    }

    @Override
    public void initNewMessageUserChannel(String login) {
        // Existing channels are left alone because their name is the login itself, so there is no
        // localized text to refresh.
        NotificationChannel channel = mNotificationManager.getNotificationChannel(getNewMessageChannelId(login));
        if (channel == null) {
            createNewMessageUserChannel(login);
        }
    }

    @Override
    public void deleteNewMessageUserChannel(String login) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.deleteNotificationChannel(getNewMessageChannelId(login));
        }
    }

    private void clearSoundPreferences() {
        final NotificationSound notificationSound = new NotificationSound();
        // Writes EMPTY only when a different sound is stored, which avoids a write on every call.
        final boolean isNonEmptySoundStored = notificationSound.getSound(mContext) != NotificationSound.Sound.EMPTY;
        if (isNonEmptySoundStored) {
            notificationSound.applySound(mContext, NotificationSound.Sound.EMPTY);
        }
    }

    private void createNewMessageUserChannel(String login) {
        String channelId = getNewMessageChannelId(login);
        NotificationChannel channel = new NotificationChannel(
                channelId,
                login,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // The platform rejects a channel whose group is not registered yet, so initNewMessageGroup
        // must run before this.
        channel.setGroup(NEW_MESSAGE_GROUP_CHANNEL_ID);
        setNewMessageSound(channel);
        channel.enableVibration(true);
        channel.enableLights(true);

        // The light color only shows because lights are enabled just above.
        NotificationConfiguration notificationConfiguration = new NotificationConfiguration(mContext);
        channel.setLightColor(notificationConfiguration.getLightColor());
        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * Sound and audio attributes are fixed when the channel is first created, which is why only
     * the creation branches call this.
     */
    private void
    setSound(@NonNull NotificationChannel channel, Uri soundUri, int contentType, int usage) {
        channel.setSound(
                soundUri,
                new AudioAttributes.Builder()
                        .setContentType(contentType)
                        .setUsage(usage)
                        .build()
        );
    }

    private void setNewMessageSound(@NonNull NotificationChannel channel) {
        NotificationConfiguration notificationConfiguration = new NotificationConfiguration(mContext);
        Uri soundUri = notificationConfiguration.getSoundUri();
        // Falls back to the system default sound when no URI is configured. This channel uses
        // USAGE_NOTIFICATION_EVENT, while the other two channels use USAGE_NOTIFICATION.
        setSound(channel, soundUri != null ? soundUri : Settings.System.DEFAULT_NOTIFICATION_URI, AudioAttributes.CONTENT_TYPE_SONIFICATION, AudioAttributes.USAGE_NOTIFICATION_EVENT);
    }

}
