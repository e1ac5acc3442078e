/*
 * Database pool variant whose tasks are logged only when they run longer than a second.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;

public class ContextualDbThreadPoolExecutorWithLogger extends ContextualThreadPoolExecutorWithLogger {

    public ContextualDbThreadPoolExecutorWithLogger(Context context, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String prefix) {
        // This passes thread priority 5 to the base pool's thread factory.
        super(context, corePoolSize, maximumPoolSize, 5, keepAliveTime, unit, workQueue, prefix);
    }

    @Override
    protected void logParams(@Analytics.Param Map<String, String> params) {
        super.logParams(params);
    }

    @Override
    protected boolean shouldLog(String param) {
        // The parameter name is ignored. Logging depends only on duration in milliseconds, so a
        // 1200 ms task logs and a 900 ms task does not.
        return getDuration() > 1000;
    }
}
