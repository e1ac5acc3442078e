/*
 * IMAP pool variant that logs every command, instead of filtering by the configured name patterns.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ContextualImapThreadPoolExecutorWithLogger extends ContextualNetworkThreadPoolExecutorWithLogger {

    public ContextualImapThreadPoolExecutorWithLogger(Context context, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String prefix) {
        super(context, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, prefix);
    }

    @Override
    protected boolean shouldLog(String param) {
        // This overrides the network pool's pattern check, so each task carrying
        // CommandExecutionInfo reaches logParams.
        return true;
    }
}
