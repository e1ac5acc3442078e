/*
 * Builds its work as a chain. The constructor queues only the delay step. Each step's result, seen
 * in onExecuteCommand, decides what is queued next: the upload of device files, then the request,
 * then the follow-up. The command result starts as NOT_EXECUTED and is replaced by CANCELLED, by a
 * failed upload result or by the request's status. requestSent is written on the thread that runs
 * the steps and read by isAlreadyDone from other threads, so it is volatile to make the write
 * visible.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.cmd.AttachmentManagementCommand;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends a message through the api/v1 send request, or saves it as a draft, as the request strategy
 * says. The request goes out only after the undo delay of the delay resolver: while it runs the
 * elapsed time is reported as progress that can still be stopped, and cancelling the command then
 * drops the message unsent. Once the request is sent the send can no longer be undone
 * (isAlreadyDone). After a successful request the follow-up command, if any (marking the source
 * message as replied or forwarded), runs. The command's result is the request's.
 */
@LogConfig(logLevel = Level.D, logTag = "TornadoSendCommand")
public class TornadoSendCommand extends AuthorizedCommand implements AttachmentManagementCommand, CancelableCommand {

    private static final Log LOG = Log.getLog(TornadoSendCommand.class);

    private final MailboxContext mailboxContext;
    private final TornadoSendEditableParams params;
    private final RequestStrategy requestStrategy;
    /**
     * Clamped to zero or more at construction; the same value serves as the command id and as the
     * full-scale progress value.
     */
    private final long delayMillis;
    @Nullable
    private final Command<?, ?> followUpCommand;
    /**
     * Set just before the request runs, not after it returns, so a cancel arriving while the
     * request is in flight already finds the send done.
     */
    private volatile boolean requestSent;

    public TornadoSendCommand(Context context, MailboxContext mailboxContext, TornadoSendEditableParams params,
                              RequestStrategy requestStrategy, DelayResolver delay, @Nullable Command<?, ?> followUpCommand) {
        super(context, false, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.mailboxContext = mailboxContext;
        this.params = params;
        this.requestStrategy = requestStrategy;
        // A negative delay from the resolver becomes 0: the delay step then reports 0 once and
        // finishes at once, since 0 >= 0.
        this.delayMillis = Math.max(0L, delay.resolve(context));
        this.followUpCommand = followUpCommand;
        // If the request returns something other than a CommandStatus, this initial result is the
        // one that remains.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // Only the delay step is queued here; every later step is added once the step before it
        // has succeeded.
        addCommand(new SendDelayCommand(delayMillis, params.getProgressListener()));
    }

    public RequestStrategy getRequestStrategy() {
        return requestStrategy;
    }

    /**
     * The whole progress of the send: the delay, in milliseconds.
     */
    @Override
    public long getId() {
        // Two sends with the same delay therefore report the same id.
        return delayMillis;
    }

    @Override
    public boolean isAlreadyDone() {
        return requestSent;
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector selector) throws JSONException {
        // Flagged before the request executes; see requestSent.
        if (command instanceof TornadoSendRequest) {
            requestSent = true;
        }
        R result = super.onExecuteCommand(command, selector);
        // Dispatches on the kind of step that just finished; any other command, such as the
        // follow-up, passes its result through untouched.
        if (command instanceof SendDelayCommand) {
            onDelayFinished(result);
        } else if (command instanceof CloudAttachmentsUploader) {
            onFilesUploaded(result);
        } else if (command instanceof TornadoSendRequest) {
            LOG.d("Request of " + requestStrategy + " finished with " + result);
            // Only a CommandStatus replaces the command result.
            if (result instanceof CommandStatus) {
                setResult(result);
            }
            // The follow-up is queued only after an OK request, and its own result is never
            // stored, so the command result stays the request's.
            if (result instanceof CommandStatus.OK && followUpCommand != null) {
                addCommand(followUpCommand);
            }
        }
        return result;
    }

    private void onDelayFinished(@Nullable Object result) {
        // A cancel that lands after the delay step returned OK is still caught here, before
        // anything is uploaded or sent.
        if (result instanceof CommandStatus.OK && !isCancelled()) {
            // From here on the sending cannot be stopped any more.
            notifyProgress(params.getProgressListener(), delayMillis, false);
            // With no attachments editor there is nothing to upload, so the request goes out
            // directly.
            List<MailAttacheEntry> files = params.getAttachmentsEditor() == null
                    ? Collections.<MailAttacheEntry>emptyList() : params.getAttachmentsEditor().getAddedEntries();
            // Files added on the device are uploaded first; the request follows in
            // onFilesUploaded, once the bundle link is set in the params.
            addCommand(files.isEmpty() ? requestStrategy.createRequest(getContext(), params)
                    : new CloudAttachmentsUploader(getContext(), mailboxContext, files, params.getProgressListener()));
        } else {
            LOG.d("Sending is cancelled before the request");
            // Any non-OK delay result, not only a cancel, ends the command as CANCELLED.
            setResult(new CommandStatus.CANCELLED<>());
        }
    }

    /**
     * The files added on the device went into a cloud bundle: the message takes them from there.
     */
    private void onFilesUploaded(@Nullable Object result) {
        if (result instanceof CommandStatus.OK && !isCancelled()) {
            // The OK data of the upload is cast to String; it is the bundle link that
            // getAttachesJson later sends as "bundle".
            params.setCloudBundle((String) ((CommandStatus.OK<?>) result).getData());
            addCommand(requestStrategy.createRequest(getContext(), params));
        } else {
            LOG.d("Files are not uploaded: " + result);
            // A cancel takes precedence over the upload result; otherwise the upload's own failing
            // result becomes the command result and no request is sent.
            if (isCancelled()) {
                setResult(new CommandStatus.CANCELLED<>());
            } else {
                setResult(result);
            }
        }
    }

    /**
     * Does nothing without a listener; the second ProgressData argument is always null here.
     */
    private static void notifyProgress(@Nullable ProgressListener<ProgressData> listener, long progress, boolean canStop) {
        if (listener != null) {
            listener.updateProgress(new ProgressData(progress, null, canStop));
        }
    }

    /**
     * What the request does with the message.
     */
    public enum RequestStrategy {
        /**
         * Sends the message now.
         */
        SEND_NEW {
            @Override
            TornadoSendRequest createRequest(Context context, TornadoSendParams params) {
                return new TornadoSendRequest(context, params);
            }
        },
        /**
         * Saves the message as a draft.
         */
        SAVE_DRAFT {
            @Override
            TornadoSendRequest createRequest(Context context, TornadoSendParams params) {
                return new TornadoSaveDraftRequest(context, params);
            }
        },
        /**
         * Sends the message at its send date.
         */
        SEND_LATER {
            @Override
            TornadoSendRequest createRequest(Context context, TornadoSendParams params) {
                // The same request as SEND_NEW; the later send rests on the send date in the
                // params, which goes out as send_date.
                return new TornadoSendRequest(context, params);
            }
        };

        abstract TornadoSendRequest createRequest(Context context, TornadoSendParams params);
    }

    /**
     * Waits the undo delay, reporting the time passed every step; ends CANCELLED when cancelled
     * meanwhile.
     */
    private static class SendDelayCommand extends Command<Long, CommandStatus<?>> {

        /**
         * Progress granularity: at most one report and one sleep per 100 ms.
         */
        private static final long STEP_MILLIS = 100L;

        @Nullable
        private final ProgressListener<ProgressData> listener;

        SendDelayCommand(long delayMillis, @Nullable ProgressListener<ProgressData> listener) {
            super(delayMillis);
            this.listener = listener;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            // The wait runs on the NETWORK executor, the same one the requests select.
            return selector.getExecutor("NETWORK");
        }

        @Override
        protected Object onExecute(ExecutorSelector selector) {
            long delay = getParams();
            long start = SystemClock.uptimeMillis();
            while (!isCancelled()) {
                // Elapsed time is capped at the delay, so the last report never exceeds the full
                // value: with a delay of 250 the reports run roughly 0, 100, 200, 250.
                long elapsed = Math.min(SystemClock.uptimeMillis() - start, delay);
                notifyProgress(listener, elapsed, true);
                if (elapsed >= delay) {
                    return new CommandStatus.OK<>(new EmptyResult());
                }
                try {
                    // The last sleep is shortened to the time that remains, so the wait does not
                    // overshoot by up to 100 ms.
                    Thread.sleep(Math.min(STEP_MILLIS, delay - elapsed));
                } catch (InterruptedException e) {
                    // An interrupt is handled like a cancel: the loop ends and CANCELLED is
                    // returned.
                    break;
                }
            }
            return new CommandStatus.CANCELLED<>();
        }

        /**
         * Every send waits on its own.
         */
        @Override
        public boolean equals(Object o) {
            // Identity equality keeps two delay steps with the same delay from ever being taken
            // for the same command.
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }
}
