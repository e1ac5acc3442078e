/*
 * Keeps the latest send status and a single listener, so a listener that attaches later at once
 * receives the state it missed.
 */
package ru.pelraro.logic.content;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.ProgressListener;

public class SendMessageProgressReceiver implements ProgressListener {

    @Nullable
    private transient SendMessageProgressDetachableStatus lastStatus;
    @Nullable
    private transient ProgressListener<SendMessageProgressDetachableStatus> listener;

    @Override
    public void updateProgress(Object s) {
        dispatchStatus((SendMessageProgressDetachableStatus) s);
    }

    public void setListener(ProgressListener<SendMessageProgressDetachableStatus> listener) {
        this.listener = listener;
        // Replays the stored status right away; with nothing stored, the listener waits for the
        // next dispatch.
        if (lastStatus == null) {
            return;
        }
        this.listener.updateProgress(lastStatus);
    }

    public void removeListener(ProgressListener<SendMessageProgressDetachableStatus> listener) {
        // Cleared only when the same instance is passed, so an older listener removing itself
        // cannot detach a newer one.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void dispatchStatus(SendMessageProgressDetachableStatus status) {
        // A null status is not stored, but it is still forwarded to the listener.
        if (status != null) {
            this.lastStatus = status;
        }
        if (listener == null) {
            return;
        }
        listener.updateProgress(status);
    }

    public void clearStatus() {
        this.lastStatus = null;
    }
}
