/*
 * ThreadPoolExecutor that times each ControllableFutureTask and offers subclasses a logging hook.
 * beforeExecute stamps the start time. afterExecute stamps the finish time, copies the command's
 * event name, parameter name and duration into fields, asks shouldLog, and then calls logParams.
 * Subclasses read those fields through the getters from inside the two hooks. Threads come from a
 * NamedThreadFactory with the given prefix and priority.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CommandExecutionInfo;
import ru.pelraro.util.FacebookAge;
import ru.pelraro.util.connection_class.ConnectionClassManagerWrapper;

public class ContextualThreadPoolExecutorWithLogger extends ThreadPoolExecutor {

    /**
     * The application context is kept instead of the caller's context, so the pool does not hold
     * on to a shorter-lived one.
     */
    private final Context context;
    /**
     * These fields hold values from the task that most recently finished. They are overwritten on
     * every logged completion.
     */
    private String paramName;
    private String eventName;
    private long duration;

    public ContextualThreadPoolExecutorWithLogger(Context context, int corePoolSize, int maximumPoolSize, int priority, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String prefix) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(prefix, priority));
        this.context = context.getApplicationContext();
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // This runs before every task, so getDeviceAge has a cached year class to report.
        FacebookAge.initYearClass(context);
        super.beforeExecute(t, r);
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableFutureTask = ((ControllableFutureTask) r);
            controllableFutureTask.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableFutureTask = ((ControllableFutureTask) r);
            controllableFutureTask.setFinishTime(System.currentTimeMillis());
            // Only commands that implement CommandExecutionInfo are timed into the fields and
            // considered for logging.
            if (controllableFutureTask.getCommand() instanceof CommandExecutionInfo) {
                CommandExecutionInfo commandExecutionInfo = (CommandExecutionInfo) controllableFutureTask.getCommand();
                this.eventName = commandExecutionInfo.getLoggerEventName();
                this.paramName = commandExecutionInfo.getLoggerParamName();
                // The duration is in milliseconds: a start of 1000 and a finish of 1250 gives 250.
                this.duration = controllableFutureTask.getFinishTime() - controllableFutureTask.getStartTime();
                if (shouldLog(paramName)) {
                    logParams(commandExecutionInfo.getParamsForLogger());
                }
            }
        }
    }

    protected String getParamName() {
        return paramName;
    }

    protected String getEventName() {
        return eventName;
    }

    protected Long getDuration() {
        return duration;
    }

    protected Context getContext() {
        return context;
    }

    protected String getDeviceAge() {
        // A cached value of -1 is reported as an empty string rather than "-1".
        return FacebookAge.getCachedYearClass() == -1
                ? ""
                : String.valueOf(FacebookAge.getCachedYearClass());
    }

    protected String getNetworkClass() {
        return ConnectionClassManagerWrapper.getQuality().name();
    }

    protected boolean shouldLog(String param) {
        return true;
    }

    /**
     * This hook is empty by default. Subclasses override it to send the parameters.
     */
    protected void logParams(Map<String, String> params) {
    }
}
