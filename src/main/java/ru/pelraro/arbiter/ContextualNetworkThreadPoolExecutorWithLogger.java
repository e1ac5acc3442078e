/*
 * Network thread pool that samples device bandwidth around commands marked with WithSampling.
 * After each logged task, it sends an analytics event carrying the request name, duration bucket,
 * network class, device age and the command's own parameters. Whether a task is logged depends on
 * configured name patterns. The base pool's afterExecute supplies the timing and names, then calls
 * shouldLog and logParams.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.TimerEvaluator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.serverapi.WithSampling;

public class ContextualNetworkThreadPoolExecutorWithLogger extends ContextualThreadPoolExecutorWithLogger {

    /**
     * This is a shared sampler instance. Every annotated task on this pool starts and stops it.
     */
    private final DeviceBandwidthSampler bandwidthSampler;
    private final ConfigurationRepository configRepository;

    public ContextualNetworkThreadPoolExecutorWithLogger(Context context, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String prefix) {
        super(context, corePoolSize, maximumPoolSize, 5, keepAliveTime, unit, workQueue, prefix);
        this.bandwidthSampler = DeviceBandwidthSampler.getInstance();
        // This is read on every shouldLog call, so changes to the configured patterns apply to
        // later tasks.
        configRepository = ConfigurationRepository.getInstance(getContext());
    }

    @Override
    protected boolean shouldLog(String param) {
        // Each pattern must match the whole parameter name, because matches() is used rather than
        // find(). With no patterns configured, nothing is logged.
        for (Pattern paramPattern : configRepository.getConfiguration().getPatterns()) {
            if (paramPattern.matcher(param).matches()) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Analytics
    protected void logParams(@Analytics.Param Map<String, String> params) {
        super.logParams(params);
        Context context = getContext();
        // The event name is the command's logger event name plus a suffix, so "Sync" becomes
        // "Sync_Event".
        String event = getEventName() + "_Event";
        // Insertion order is kept for the event. The command's params are added last, so they
        // replace any fixed key with the same name.
        Map<String, String> logParams = new LinkedHashMap<>();
        logParams.put("request_name", String.valueOf(getParamName()));
        // The timer evaluator gives the duration bucket; while it aborts the event is built
        // but not sent.
        TimerEvaluator timerEvaluator = new TimerEvaluator("100");
        logParams.put("time", String.valueOf(timerEvaluator.format(getDuration())));
        boolean aborted = timerEvaluator.abort();
        logParams.put("Network class", String.valueOf(getNetworkClass()));
        logParams.put("Device Age", String.valueOf(getDeviceAge()));
        logParams.putAll(params);
        // A DummyContext never sends an event, even though the map is still built.
        if (!(context instanceof DummyContext) && !aborted) {
            AnalyticsLogger.getEventLogger(context).logEvent(event, logParams);
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableFutureTask = ((ControllableFutureTask) r);
            // Sampling starts before the base hook records the start time. It is paired with the
            // stop in afterExecute for the same task.
            if (hasSampling(controllableFutureTask)) {
                bandwidthSampler.startSampling();
            }
        }
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableFutureTask = ((ControllableFutureTask) r);
            if (hasSampling(controllableFutureTask)) {
                // The stop comes before super.afterExecute, so sampling ends before the base pool
                // computes duration and logs.
                bandwidthSampler.stopSampling();
            }

        }
        super.afterExecute(r, t);
    }


    private boolean hasSampling(ControllableFutureTask<?> futureTask) {
        // The annotation is looked up on the command's runtime class, which requires it to be
        // retained at runtime.
        return futureTask.getCommand().getClass().getAnnotation(WithSampling.class) != null;
    }
}
