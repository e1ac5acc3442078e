/*
 * Reuses the base move request as it is, only pointing it at the unspam path with TORNADO_MPOP
 * authorization. The base params carry the message ids and the account.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Posts to api/v1/messages/services/unspam: the messages are taken out of the spam folder.
 */
@UrlPath(paths = {"api", "v1", "messages", "services", "unspam"})
@LogConfig(logLevel = Level.I, logTag = "TornadoNoSpam")
public class TornadoNoSpam extends TornadoBaseMoveMessage<TornadoBaseMoveMessage.Params> {

    public TornadoNoSpam(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // The same authorization type as the other mailbox requests here.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
