/*
 * Fetches one attachment into a local file held by the AttachFileReceiver, or hands back that file
 * at once when it already has content and is not marked corrupted. Otherwise the base GET request
 * runs against the attachment's own uri, getResponseData streams the body into the receiver, and
 * onPostExecuteRequest checks that content arrived before building the Result. Progress observers
 * live only in the receiver, so listeners given to the constructor, added through addObserver or
 * fed by notifyObservers all share one list. Cancelling the command also aborts the receiver.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.logic.cmd.AttachFileReceiver;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads an attachment from its own url (the attach's uri, with the account's api/v1 session)
 * into its local file, reporting the bytes received. A file that is already there whole is not
 * loaded again. An attachment the server no longer has (404) is ERROR_ATTACH_NOT_FOUND.
 */
@LogConfig(logLevel = Level.D, logTag = "AttachRequestCommand")
public class AttachRequestCommand extends GetServerRequest<AttachRequestCommand.Params, AttachRequest.Result>
        implements AttachRequest.Command, ProgressObservable<AttachRequest.ProgressData> {

    private static final Log LOG = Log.getLog(AttachRequestCommand.class);

    /**
     * Owns the target file and the observer list; every observer method of this command forwards
     * here.
     */
    private final AttachFileReceiver receiver;
    private final boolean statisticsRequired;
    /**
     * Written on the thread that reads the response and read through isDownloaded from elsewhere,
     * so it is volatile; it stays false when the kept file is returned.
     */
    private volatile boolean downloaded;

    public AttachRequestCommand(Context context, Params params, @Nullable ProgressListener<AttachRequest.ProgressData> listener,
                                boolean statisticsRequired) {
        super(context, params);
        this.statisticsRequired = statisticsRequired;
        receiver = new AttachFileReceiver(context, params.getLogin(), params);
        // A null listener is allowed and simply not registered.
        if (listener != null) {
            receiver.addObserver(listener);
        }
    }

    /**
     * Whether the attachment came over the network in this run rather than from the file kept.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Whether the request and download counters of the attachment are to be kept.
     */
    public boolean isStatisticsRequired() {
        return statisticsRequired;
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        // Short path: no request is made, and one progress report with the full file length is
        // sent so listeners still see the download as complete.
        if (receiver.hasContent() && !receiver.isCorrupted()) {
            File file = receiver.getFile();
            LOG.d("Attach is already loaded: " + file);
            receiver.notifyProgress(new AttachRequest.ProgressData(file.length()));
            return new CommandStatus.OK<>(new AttachRequest.Result(file, file.length()));
        }
        return super.onExecute(selector);
    }

    @NonNull
    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        // The builder is not used; the url is the attachment's uri exactly as given.
        return Uri.parse(getParams().getAttach().getUri());
    }

    @Override
    protected boolean isStringResponse() {
        return false;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onError(NetworkCommand.Response response) {
                // Only a 404 gets its own status; every other error goes through the usual
                // TornadoDelegate handling.
                if (response.getStatusCode() == 404) {
                    return new MailCommandStatus.ERROR_ATTACH_NOT_FOUND();
                }
                return super.onError(response);
            }
        };
    }

    /**
     * The body goes straight into the attachment's file.
     */
    @Override
    protected byte[] getResponseData(InputStream in) throws IOException {
        // downloaded is set only once receive returns without throwing; the empty array is
        // returned because the data now lives in the file, not in memory.
        receiver.receive(in);
        downloaded = true;
        return new byte[0];
    }

    @Override
    protected AttachRequest.Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Checked again after the response, so a request that ends without content in the receiver
        // fails with the file name in the message instead of returning an empty Result.
        if (!receiver.hasContent()) {
            throw new NetworkCommand.PostExecuteException("Attach " + getParams().getFileName() + " is not received");
        }
        File file = receiver.getFile();
        return new AttachRequest.Result(file, file.length());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The base cancellation runs first, then the receiver, which getResponseData may be
        // writing to, is aborted.
        receiver.abort();
    }

    @Override
    public void addObserver(ProgressListener<AttachRequest.ProgressData> observer) {
        receiver.addObserver(observer);
    }

    @Override
    public void removeObserver(ProgressListener<AttachRequest.ProgressData> observer) {
        receiver.removeObserver(observer);
    }

    @Override
    public List<ProgressListener<AttachRequest.ProgressData>> getObservers() {
        return receiver.getObservers();
    }

    @Override
    public void notifyObservers(AttachRequest.ProgressData progress) {
        // The same path the short branch of onExecute uses to report progress.
        receiver.notifyProgress(progress);
    }

    /**
     * equals and hashCode cover the message id, the sender and the attachment on top of the base
     * params, so two requests for the same attachment of the same message compare equal.
     */
    public static class Params extends ServerCommandBaseParams implements AttachRequest.Params {

        private final AttachInformation mAttach;
        private final String mMsgId;
        private final String mFrom;

        public Params(AttachInformation attach, String from, String msgId, String login, FolderState folderState) {
            super(login, folderState);
            mAttach = attach;
            mMsgId = msgId;
            mFrom = from;
        }

        @Override
        public AttachInformation getAttach() {
            return mAttach;
        }

        @Override
        public String getFileName() {
            return mAttach.getFullName();
        }

        @Override
        public String getMsgId() {
            return mMsgId;
        }

        /**
         * The sender (or account) the caller keeps the message's attachments under.
         */
        @Override
        public String getFrom() {
            return mFrom;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            return (mMsgId != null ? mMsgId.equals(params.mMsgId) : params.mMsgId == null)
                    && (mFrom != null ? mFrom.equals(params.mFrom) : params.mFrom == null)
                    && (mAttach != null ? mAttach.equals(params.mAttach) : params.mAttach == null);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mMsgId != null ? mMsgId.hashCode() : 0);
            result = 31 * result + (mFrom != null ? mFrom.hashCode() : 0);
            result = 31 * result + (mAttach != null ? mAttach.hashCode() : 0);
            return result;
        }
    }
}
