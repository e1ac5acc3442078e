/*
 * Declares a thread POST command: the annotations give its path and log settings, and the
 * ThreadPostServerRequest parent builds the body from ThreadPostBaseParams, so this class only
 * chooses the authorization type.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Takes the threads out of the spam folder through api/v1/m/threads/services/unspam.
 */
@UrlPath(paths = {"api", "v1", "m", "threads", "services", "unspam"})
@LogConfig(logLevel = Level.D, logTag = "UnspamThread")
public class UnspamThreadCommand extends ThreadPostServerRequest<ThreadPostBaseParams> {

    public UnspamThreadCommand(Context context, ThreadPostBaseParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Same authorization type as the other api/v1 commands in this package.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
