/*
 * Downloads one attachment into its cache file and reports byte progress to registered listeners.
 * The target file is resolved on first use from the context, login, message id, sender and
 * attachment, and then kept. A no-media marker is created in the file's directory before writing
 * starts. isCorrupted compares the written size with the size the server reported.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logTag = "AttachFileReceiver", logLevel = Level.D)
public class AttachFileReceiver extends AbstractFileReceiver implements ProgressObservable {

    private static final Log LOG = Log.getLog(AttachFileReceiver.class);

    /**
     * A copy-on-write list, so notifyProgress iterates over a snapshot while other threads add or
     * remove listeners.
     */
    private final List<ProgressListener<AttachRequest.ProgressData>> observers = new CopyOnWriteArrayList<>();
    private final AttachRequest.Params params;
    private final String login;
    private final Context context;
    /**
     * Set lazily by getFile and then reused.
     */
    private File file;

    @Override
    public void notifyObservers(Object data) {
        // Expects an AttachRequest.ProgressData; an object of any other type fails the cast.
        notifyProgress((AttachRequest.ProgressData) data);
    }

    public AttachFileReceiver(Context context, String login, AttachRequest.Params params) {
        this.params = params;
        this.context = context;
        this.login = login;
    }

    @Override
    public void receive(InputStream source) throws IOException {
        FileUtils.createNoMediaFile(getFile().getParentFile());
        super.receive(source);
    }

    public boolean isCorrupted() {
        // File.length returns 0 for a missing file, so an absent file counts as corrupted unless
        // the server reported a length of 0.
        boolean corrupted = getFile().length() != params.getAttach().getContentLength();
        if (corrupted) {
            LOG.d("File corrupted: local loaded file size = " + getFile().length() + ", file size from server = " + params.getAttach().getContentLength());
        }
        return corrupted;
    }

    @NonNull
    @Override
    public synchronized File getFile() {
        if (file == null) {
            file = resolveFile();
        }
        return file;
    }

    @Override
    protected void onProgress(long loaded) {
        notifyProgress(new AttachRequest.ProgressData(loaded));
    }

    @Override
    public void addObserver(ProgressListener progressListener) {
        observers.add(progressListener);
    }

    @Override
    public void removeObserver(ProgressListener progressListener) {
        observers.remove(progressListener);
    }

    @Override
    public List<ProgressListener<AttachRequest.ProgressData>> getObservers() {
        return observers;
    }

    public void notifyProgress(AttachRequest.ProgressData data) {
        for (ProgressListener<AttachRequest.ProgressData> observer : observers) {
            if (observer != null) {
                observer.updateProgress(data);
            }
        }
    }

    private File resolveFile() {
        return AttachmentHelper.getAttachFile(context, login, params.getMsgId(), params.getFrom(), params.getAttach());
    }
}
