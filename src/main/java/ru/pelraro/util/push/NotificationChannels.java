/*
 * Declares the channel calls the notification code relies on: ids to build notifications with,
 * plus set-up of the group and shared channels and creation or removal of one new-mail channel per
 * login, with NotificationChannelsCompat choosing the implementation.
 */
package ru.pelraro.util.push;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * The notification channels of the app: one new-mail channel per account (in one group), one for
 * information and one for sending mail. Before Android O there are no channels, only the ids.
 */
public interface NotificationChannels {

    String getNewMessageChannelId(@NonNull String login);

    String getInfoChannelId();

    String getSendingChannelId();

    void initUserChannels(Collection<String> currentLoginList);

    void initNewMessageGroup();

    void initSendingChannel();

    void initInfoChannel();

    void initNewMessageUserChannel(String login);

    void deleteNewMessageUserChannel(String login);
}
