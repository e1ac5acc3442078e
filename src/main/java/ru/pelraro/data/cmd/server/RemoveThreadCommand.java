/*
 * Sends a remove-threads request to api/v1/m/threads/remove with thread params, logging at debug
 * level under its own tag and authorizing with the TORNADO_MPOP API type.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "m", "threads", "remove"})
@LogConfig(logTag = "RemoveThread", logLevel = Level.D)
public class RemoveThreadCommand extends ThreadPostServerRequest<ThreadPostBaseParams> {

    public RemoveThreadCommand(Context context, ThreadPostBaseParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
