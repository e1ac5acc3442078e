/*
 * A command that blocks its thread on the executor named "SYNC" until release or cancellation
 * counts down a one-shot latch, or for at most 95 seconds. Because the latch starts at one, a
 * release that comes before execution makes the wait return at once. The command always returns
 * null, and an interrupt simply ends the wait early and logs it.
 */
package ru.pelraro.logic.cmd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncLockTask")
public class SyncLockTask extends Command {

    private static final Log LOG = Log.getLog(SyncLockTask.class);

    private final CountDownLatch latch = new CountDownLatch(1);

    public SyncLockTask() {
        super(null);
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return awaitRelease(executorSelector);
    }

    public void release() {
        // Counting down a latch that is already at zero does nothing, so repeated release calls,
        // or release after cancel, are harmless.
        latch.countDown();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getCommandExecutor("SYNC");
    }

    @Nullable
    protected Void awaitRelease(ExecutorSelector executorSelector) {
        try {
            // The boolean returned by await is ignored, so a timeout looks the same to callers as
            // a release.
            latch.await(95, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.d("SyncLockTask has been interrupted");
        }
        LOG.d("SyncLockTask completed");
        return null;
    }

    @Override
    protected void onCancelled() {
        LOG.d("SyncLockTask canceled");
        // Cancelling releases the wait in the same way as release, so a cancelled task does not
        // keep its executor thread for the whole timeout.
        latch.countDown();
    }


}
