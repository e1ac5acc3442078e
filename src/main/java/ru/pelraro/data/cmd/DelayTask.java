/*
 * Command that blocks a SYNC executor thread for a time derived from its Long params, until the
 * wait times out or onCancelled releases the latch. Each instance equals only itself.
 */
package ru.pelraro.data.cmd;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.SyncCacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@SuppressWarnings("ConstantConditions")
@LogConfig(logLevel = Level.D, logTag = "DelayTask")
public class DelayTask extends Command<Long, Void> {
    private static final Log log = Log.getLog(DelayTask.class);
    private final CountDownLatch latch = new CountDownLatch(1);

    @Override
    protected Void onExecute(ExecutorSelector executorSelector) {
        return runDelay(executorSelector);
    }

    public DelayTask(Long params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("SYNC");
    }

    @NonNull
    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.ByCommand(this, SyncCacheController.class);
    }

    protected Void runDelay(ExecutorSelector executorSelector) {
        log.d("Delay task started");
        try {
            // Params are divided by 1000 with truncation, then two seconds are added: 4500 gives 4
            // + 2 = 6 seconds, and 999 gives 2. Params must be non-null, since unboxing a null
            // Long throws.
            latch.await(getParams() / 1000 + 2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            log.d("Delay task unexpectedly interrupted");
        }
        log.d("Delay task completed");
        return null;
    }

    @Override
    public void onCancelled() {
        log.d("Delay task cancel");
        // Releasing the latch makes a pending await in runDelay return before its timeout.
        latch.countDown();
    }

    @Override
    public int hashCode() {
        // Identity-based: every delay task instance is distinct
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
