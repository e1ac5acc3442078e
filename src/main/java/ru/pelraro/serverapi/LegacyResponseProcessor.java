/*
 * Turns an HTTP answer into a CommandStatus, leaving every outcome but REDIRECT to the delegate.
 * HTTP codes are checked first, then non-text answers pass as OK, and only text answers have their
 * status word read and switched on.
 */
package ru.pelraro.serverapi;

import java.net.HttpURLConnection;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.ResponseProcessor;

/**
 * Processes an answer of the old API, ["AjaxResponse", status, ...]: "OK" is OK, "NoAuth"
 * unauthorized, "AccessDenied" and "InvalidPassword" (and a redirect to the folder login) a folder
 * that is not opened, another "Redirect" a REDIRECT, "NotModified" not modified; the rest, and
 * any HTTP code other than 200, goes to onError.
 */
public class LegacyResponseProcessor extends ResponseProcessor {

    public LegacyResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public CommandStatus<?> process() {
        NetworkCommand.Response response = getResponse();
        // Tested before the 200 check, since a 304 would otherwise go to onError.
        if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return getDelegate().onNotModified();
        }
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return getDelegate().onError(response);
        }
        // A 200 answer that is not text has no status word, so it counts as OK as it stands.
        if (!getDelegate().isStringResponse()) {
            return getDelegate().onResponseOk(response);
        }
        // Runs before the status is read, so signs and tokens are taken even from NoAuth or error
        // answers.
        getDelegate().processSignsAndTokens(response);
        String text = response.getText();
        String status = getDelegate().getResponseStatus(text);
        switch (status) {
            case "OK":
                return getDelegate().onResponseOk(response);
            case "NoAuth":
                return getDelegate().onUnauthorized(text);
            case "AccessDenied":
            case "InvalidPassword":
                return getDelegate().onFolderAccessDenied();
            case "Redirect":
                // A redirect to the folder login page means the folder is locked, not that the
                // resource moved.
                if (text.contains("folderlogin")) {
                    return getDelegate().onFolderAccessDenied();
                }
                // The whole answer text becomes the REDIRECT data.
                return new NetworkCommandStatus.REDIRECT<>(text);
            case "NotModified":
                return getDelegate().onNotModified();
            default:
                return getDelegate().onError(response);
        }
    }
}
