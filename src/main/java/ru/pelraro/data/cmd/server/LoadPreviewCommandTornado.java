/*
 * Runs the shared preview loading with the api/v1 authorization type and with isRawRequest turned
 * off. Its Params subclass adds nothing but a separate type for these requests.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.OutputStream;

import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads an image preview of the api/v1 server: the preview url gets the account's api/v1 session
 * (the "token" query parameter and the Mpop cookie) instead of the cookie alone.
 */
@LogConfig(logTag = "LoadPreviewCommandTornado", logLevel = Level.I)
public class LoadPreviewCommandTornado extends LoadPreviewCommand {

    public LoadPreviewCommandTornado(OutputStream output, Context context, Params params) {
        super(output, context, params, 0);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Selects the api/v1 session, so the preview request carries that session rather than the
        // default one.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected boolean isRawRequest() {
        return false;
    }

    /**
     * Takes the same values as the superclass Params and passes them on unchanged.
     */
    public static class Params extends LoadPreviewCommand.Params {

        public Params(String url, String etag, long maxAge, String account, FolderState folderState) {
            super(url, etag, maxAge, account, folderState);
        }
    }
}
