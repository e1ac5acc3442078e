/*
 * Fetches one attachment through the legacy readmsg endpoint, with the GET parameters id and
 * mode=attachment. The whole answer is read as bytes and wrapped in a ByteArrayInputStream. A
 * custom LegacyDelegate turns a 404 into ERROR_ATTACH_NOT_FOUND and leaves every other error to
 * the default legacy handling.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads one attachment of a message (an inline image of the message body) from
 * cgi-bin/readmsg with the account's session and keeps it in memory: the result is the bytes as an
 * InputStream. An attachment the server does not have (404) is ERROR_ATTACH_NOT_FOUND.
 */
@UrlPath(paths = {"cgi-bin", "readmsg"})
@LogConfig(logLevel = Level.D, logTag = "DownloadFileInMemoryCmd")
public class DownloadFileInMemoryCmd extends GetServerRequest<DownloadFileInMemoryCmd.Params, InputStream> {

    public DownloadFileInMemoryCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // LEGACY_MPOP, unlike the api/v1 commands, because this endpoint is under cgi-bin.
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    @Override
    protected boolean isStringResponse() {
        // The answer is binary, so it is not decoded as text; getBody supplies the raw bytes
        // below.
        return false;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new LegacyDelegate() {
            @Override
            public CommandStatus<?> onError(NetworkCommand.Response response) {
                // Only a 404 gets its own status; any other error code goes to the inherited
                // handling.
                if (response.getStatusCode() == 404) {
                    return new MailCommandStatus.ERROR_ATTACH_NOT_FOUND();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected InputStream onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The whole attachment is held in memory. The stream only reads that array, so closing it
        // frees nothing.
        return new ByteArrayInputStream(response.getBody());
    }

    public static class Params extends ServerCommandBaseParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String mAttachmentId;

        /**
         * The same value goes with every request. Being static, it takes no part in equals or
         * hashCode.
         */
        @Param(method = HttpMethod.GET, name = "mode")
        private static final String MODE = "attachment";

        public Params(String login, @Nullable FolderState folderState, String attachmentId) {
            super(login, folderState);
            mAttachmentId = attachmentId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Only the attachment id is added to the inherited comparison, and two null ids count
            // as equal.
            return mAttachmentId != null ? mAttachmentId.equals(params.mAttachmentId) : params.mAttachmentId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mAttachmentId != null ? mAttachmentId.hashCode() : 0);
            return result;
        }
    }
}
