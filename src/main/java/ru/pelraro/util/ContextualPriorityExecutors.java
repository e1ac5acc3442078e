/*
 * Builds thread pools whose work queue orders tasks by priority. Each factory creates its own
 * UpdatablePriorityBlockingQueue, wraps it in PriorityQueueWrapper and passes it to a logging
 * executor subclass, together with the context and a name. No queue or executor is shared between
 * calls, so each call gives an independent pool.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.ContextualDbThreadPoolExecutorWithLogger;
import ru.pelraro.arbiter.ContextualImapThreadPoolExecutorWithLogger;
import ru.pelraro.arbiter.ContextualNetworkThreadPoolExecutorWithLogger;
import ru.pelraro.arbiter.ContextualThreadPoolExecutorWithLogger;
import ru.pelraro.arbiter.PriorityRunnable;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.utils.datastructures.UpdatablePriorityBlockingQueue;

public class ContextualPriorityExecutors {
    public static ThreadPoolExecutor createPriorityExecutor(Context context,
                                                            int corePoolSize,
                                                            int maximumPoolSize,
                                                            int keepAliveTime,
                                                            String name) {
        final UpdatablePriorityBlockingQueue<Priority, PriorityRunnable> blockingQueue = new UpdatablePriorityBlockingQueue<>();
        // Unlike the other factories, this one lets the caller choose the core size, the maximum
        // size, the keep-alive value and the name.
        final ContextualThreadPoolExecutorWithLogger executor =
                new ContextualThreadPoolExecutorWithLogger(context, corePoolSize, maximumPoolSize, keepAliveTime, 0L,
                        TimeUnit.MILLISECONDS, new PriorityQueueWrapper(blockingQueue), name);
        return executor;
    }

    public static ThreadPoolExecutor createDatabaseExecutor(Context context, int poolSize) {
        final UpdatablePriorityBlockingQueue<Priority, PriorityRunnable> blockingQueue = new UpdatablePriorityBlockingQueue<>();
        final ContextualThreadPoolExecutorWithLogger executor =
                new ContextualDbThreadPoolExecutorWithLogger(context, poolSize, poolSize, 0L,
                        TimeUnit.MILLISECONDS, new PriorityQueueWrapper(blockingQueue), "Database");
        return executor;
    }

    public static ThreadPoolExecutor createRequestExecutor(Context context, int poolSize) {
        final UpdatablePriorityBlockingQueue<Priority, PriorityRunnable> blockingQueue = new UpdatablePriorityBlockingQueue<>();
        final ContextualThreadPoolExecutorWithLogger executor =
                new ContextualNetworkThreadPoolExecutorWithLogger(context, poolSize, poolSize, 0L,
                        TimeUnit.MILLISECONDS, new PriorityQueueWrapper(blockingQueue), "Request");
        return executor;
    }

    public static ThreadPoolExecutor createImapExecutor(Context context) {
        final UpdatablePriorityBlockingQueue<Priority, PriorityRunnable> blockingQueue = new UpdatablePriorityBlockingQueue<>();
        final ContextualThreadPoolExecutorWithLogger executor =
                new ContextualImapThreadPoolExecutorWithLogger(context, 1, 1, 0L,
                        TimeUnit.MILLISECONDS, new PriorityQueueWrapper(blockingQueue), "Imap");
        return executor;
    }

}
