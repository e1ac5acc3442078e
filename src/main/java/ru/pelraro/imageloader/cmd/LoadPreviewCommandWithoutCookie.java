/*
 * Loads a preview the same way as LoadPreviewCommand but overrides both authentication hooks with
 * empty bodies, so the request carries no session data on the connection or in the URL. The
 * constructors mirror the parent's: one buffers the body in memory, and the other writes it to a
 * given stream.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;

import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.service.NetworkService;

public class LoadPreviewCommandWithoutCookie extends LoadPreviewCommand {
    public LoadPreviewCommandWithoutCookie(Context context, Params params, int delaySeconds) {
        super(context, params, delaySeconds);
    }

    public LoadPreviewCommandWithoutCookie(OutputStream output, Context context, Params params, int delaySeconds) {
        super(output, context, params, delaySeconds);
    }

    // no session data is attached to the connection
    @Override
    protected void prepareAuthConnection(NetworkService networkService)
            throws NetworkCommandWithSession.BadSessionException {

    }

    // no session data is appended to the url
    @Override
    protected void appendAuthQueryParams(Uri.Builder uriBuilder)
            throws NetworkCommandWithSession.BadSessionException {

    }
}
