/*
 * Adds no behaviour of its own: the UnsubscribePushSettings go straight to the
 * SendPushSettingsCommand constructor, so this request differs from an ordinary settings update
 * only in what the params contain.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.util.push.UnsubscribePushSettings;

/**
 * Sends the unsubscribe settings of an expired push token (every account switched off on it) the
 * way SendPushSettingsCommand sends settings, through api/v1/push/settings.
 */
public class UnsubscribeByTokenCommand extends SendPushSettingsCommand {

    public UnsubscribeByTokenCommand(Context context, UnsubscribePushSettings params) {
        super(context, params);
    }
}
