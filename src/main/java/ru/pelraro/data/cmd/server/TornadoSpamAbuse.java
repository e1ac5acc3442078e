/*
 * Reports messages as spam by posting to the messages services spam path. It reuses the
 * TornadoBaseMoveMessage request and its Params, and authorizes with the Tornado MPOP API type.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "messages", "services", "spam"})
@LogConfig(logLevel = Level.I, logTag = "TornadoSpamAbuse")
public class TornadoSpamAbuse extends TornadoBaseMoveMessage<TornadoBaseMoveMessage.Params> {

    public TornadoSpamAbuse(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
