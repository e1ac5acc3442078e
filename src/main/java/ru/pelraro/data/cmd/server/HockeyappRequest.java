/*
 * Uploads a crash report as a multipart request to the crashes upload path, where the {key}
 * segment and host come from the annotations and the command's host setup. writeBody puts the
 * report log and description into two parts. onProgress forwards transfer progress to observers
 * while the command is not cancelled. onPostExecuteRequest turns the response into an empty
 * result, and no session or platform parameters are added.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.requestbody.MultipartRequestBody;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.utils.streams.StringIterableStream;

@HostProviderAnnotation(key = "hockeyapp_cmd", titleRes = com.my.mail.R.string.hockeyapp_default_scheme, descriptionRes = com.my.mail.R.string.hockeyapp_default_host)
@UrlPath(paths = {"api", "2", "apps", "{key}", "crashes", "upload"})
public class HockeyappRequest extends UploadFileCommand {
    // UTF-8 is used for both body parts, so the log bytes and the streamed description share one
    // encoding.
    public static final Charset charset = Charset.forName("UTF-8");

    // Progress snapshot sent to observers; its constructor is private, so only this class creates
    // it, from onProgress.
    public static class ProgressData {
        final long transferred;
        final long total;

        private ProgressData(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }
    }

    // The constructor only accepts HockeyappAssertReportParams, which the casts in writeBody rely
    // on.
    public HockeyappRequest(Context context, HockeyappAssertReportParams hockeyappAssertReportParams) {
        super(context, hockeyappAssertReportParams);
    }

    @Override
    @NonNull
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.Unique();
    }

    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    @Override
    protected void writeBody(MultipartRequestBody builder) {
        // The log is encoded into one byte array in memory, while the description is streamed
        // through StringIterableStream instead.
        builder.addByteStreamPart("log", ((HockeyappAssertReportParams) getParams()).getLog().getBytes(charset), "log");
        builder.addInputStreamPart("description", new StringIterableStream(((HockeyappAssertReportParams) getParams()).getDescription(), charset), "description");
    }

    @Override
    public void onProgress(long id, long transferred, long total) {
        // Once the command is cancelled, progress events are dropped, so observers get no updates
        // for an abandoned upload.
        if (!isCancelled()) {
            notifyObservers(new ProgressData(transferred, total));
        }
    }

    @NonNull
    @NotNull
    protected EmptyResult buildResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The response is not read, so the result carries no data.
        return new EmptyResult();
    }

    @Override
    @NonNull
    @NotNull
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return buildResult(response);
    }

    @Override
    protected void configureService(NetworkService networkService) throws NetworkCommandWithSession.BadSessionException {
        //Do nothing ...
    }
}
