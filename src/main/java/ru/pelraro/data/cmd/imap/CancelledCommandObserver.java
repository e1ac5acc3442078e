/*
 * Turns cancellation into an exception at the next progress report. Registered as a progress
 * listener for a command, it checks that command's cancelled flag on every update and, if the flag
 * is set, throws the unchecked CancelledCommandException, which unwinds the code that is reporting
 * progress.
 */
package ru.pelraro.data.cmd.imap;

import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ProgressListener;

class CancelledCommandObserver<T extends Command<?, ?>> implements ProgressListener<ProgressData> {
    private final T command;

    public CancelledCommandObserver(T command) {
        this.command = command;
    }

    /**
     * The progress value is ignored; only the watched command's state decides whether to throw.
     */
    public void checkCancelled(ProgressData obj) {
        if (command.isCancelled()) {
            throw new CancelledCommandException("command is cancelled");
        }
    }

    @Override
    public void updateProgress(ProgressData progress) {
        checkCancelled(progress);
    }

    public static class CancelledCommandException extends RuntimeException {
        public CancelledCommandException() {
            super();
        }

        public CancelledCommandException(String detailMessage) {
            super(detailMessage);
        }

        public CancelledCommandException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public CancelledCommandException(Throwable throwable) {
            super(throwable);
        }
    }
}
