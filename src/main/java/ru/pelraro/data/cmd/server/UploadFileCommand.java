/*
 * A base for multipart uploads. createRequestBody builds the body from the POST params and the
 * subclass's writeBody. writeRequestBody records the body's length before handing it to the parent
 * for writing, and wrapOutputStream gives that length to the ProgressOutputStream as its total.
 * Observers of type T are kept in a copy-on-write list that subclasses notify with their own
 * progress values.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.network.ProgressOutputStream;
import ru.pelraro.network.ProgressUpdatable;
import ru.pelraro.network.requestbody.BaseRequestBody;
import ru.pelraro.network.requestbody.MultipartRequestBody;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * A POST request whose body is multipart: the params' POST fields as text parts, then the parts
 * writeBody adds. The bytes written are reported to onProgress as they go out, and a cancelled
 * command stops the upload. configureService sets the account's session on the connection; a
 * subclass that must go without one overrides it.
 *
 * @param <P> the params
 * @param <T> the progress the subclass reports to its observers
 */
public abstract class UploadFileCommand<P extends ServerCommandBaseParams, T> extends PostServerRequest<P, Object>
        implements ProgressUpdatable, ProgressOutputStream.ClosableConnection, ProgressObservable<T> {

    /**
     * Each notifyObservers pass iterates over a snapshot, so adding or removing observers during
     * it neither throws nor changes that pass.
     */
    private final List<ProgressListener<T>> observers = new CopyOnWriteArrayList<>();
    /**
     * Stays -1 until writeRequestBody has measured the body.
     */
    private volatile long contentLength = -1L;

    public UploadFileCommand(Context context, P params) {
        super(context, params);
    }

    /**
     * Adds the file parts of the upload.
     */
    protected abstract void writeBody(MultipartRequestBody body) throws IOException;

    @Override
    protected BaseRequestBody createRequestBody() throws IOException {
        // The command itself is passed in as the body's progress target.
        MultipartRequestBody body = new MultipartRequestBody(getPostParams(), this);
        writeBody(body);
        return body;
    }

    @Override
    protected void writeRequestBody(NetworkService service, BaseRequestBody body) throws IOException {
        // Measured before the parent writes the body, so the progress stream gets the total when
        // it is created.
        contentLength = service.getContentLength(body);
        super.writeRequestBody(service, body);
    }

    @Override
    public OutputStream wrapOutputStream(OutputStream outputStream) {
        return new ProgressOutputStream(this, this, super.wrapOutputStream(outputStream), contentLength);
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) {
        // Goes through configureService so a subclass can replace the session setup without
        // overriding prepareAuthConnection.
        configureService(service);
    }

    /**
     * Sets the session up on the connection.
     */
    protected void configureService(NetworkService service) {
        // The parent's session setup, used by default.
        super.prepareAuthConnection(service);
    }

    /**
     * Bytes of the body written so far, of the total (-1 when unknown).
     */
    @Override
    public void onProgress(long bytes, long bytesWritten, long totalBytes) {
    }

    @Override
    public void abort() {
        // Aborting the connection cancels the command, and isAborted reads the same flag.
        cancel();
    }

    @Override
    public boolean isAborted() {
        return isCancelled();
    }

    @Override
    public void addObserver(ProgressListener<T> observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProgressListener<T> observer) {
        observers.remove(observer);
    }

    @Override
    public List<ProgressListener<T>> getObservers() {
        // Returns the live list, not a copy.
        return observers;
    }

    @Override
    public void notifyObservers(T progress) {
        // A listener that throws stops the ones after it from being notified.
        for (ProgressListener<T> observer : observers) {
            observer.updateProgress(progress);
        }
    }
}
