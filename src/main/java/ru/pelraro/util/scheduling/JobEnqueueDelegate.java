/*
 * Keeps a job from running twice at once for one service. enqueue records the job's unique id in
 * pendingJobs, optionally waits for CommonDataManager to finish initializing, and then executes
 * the job. When the job finishes, the delegate drops the id and tells the JobFinishedObserver the
 * item and whether to retry. A second enqueue of an equal job while the first is still pending is
 * refused.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "JobEnqueueDelegate")
public class JobEnqueueDelegate<K> {

    private static final Log log = Log.getLog(JobEnqueueDelegate.class);

    private final Context context;
    private final String serviceName;
    private final JobFinishedObserver<K> finishedObserver;
    /**
     * Guards pendingJobs, which both enqueue and job completion change.
     */
    private final Object lock = new Object();
    private final Set<String> pendingJobs = new HashSet<>();


    public JobEnqueueDelegate(Context context, String serviceName, JobFinishedObserver<K> finishedObserver) {
        this.context = context;
        this.serviceName = serviceName;
        this.finishedObserver = finishedObserver;
    }

    public boolean enqueue(K item, @Nullable JobParams params) {
        // Null params return false and queue nothing.
        return params != null && enqueueItem(new JobItem<>(item, params));
    }

    private boolean enqueueItem(JobItem<K> item) {
        synchronized (lock) {
            // Keyed by unique id, so two items with equal jobs count as one, for example two
            // RemoteExecutionJobs for equal intents.
            if (!pendingJobs.contains(item.getJob().getUniqueId())) {
                logMessage(item + " was enqueued");
                pendingJobs.add(item.getJob().getUniqueId());
                // Runs while the lock is held. If the job finishes on this thread, removePending
                // re-enters the same monitor, which Java allows.
                prepareAndRun(item);
                return true;
            }
            logMessage(item.getJob() + " is already active");
            return false;
        }
    }

    private void prepareAndRun(@NonNull final JobItem<K> item) {
        // Jobs that need the data manager start only when its initialization observer reports
        // done; until then their id stays pending.
        if (item.getParams().isDataManagerRequired()) {
            CommonDataManager.getInstance(context).observeInitialization(new SuccessObserver<Object>() {
                @Override
                public void onDone(Object o) {
                    executeItem(item);
                }
            });
        } else {
            executeItem(item);
        }
    }

    private void executeItem(@NonNull final JobItem<K> item) {
        item.getJob().execute(context, new Job.JobObserver() {
            @Override
            public void onFinished(boolean shouldRetry) {
                onItemFinished(item, shouldRetry);
            }
        });
    }

    private void onItemFinished(JobItem<K> item, boolean shouldRetry) {
        logMessage(item + " was finished");
        // The id is removed before the observer is told, so the observer can re-enqueue the same
        // job, for a retry for instance, without being refused.
        removePending(item);
        finishedObserver.onJobFinished(item.getItem(), shouldRetry);
    }

    private void removePending(JobItem<K> item) {
        synchronized (lock) {
            pendingJobs.remove(item.getJob().getUniqueId());
        }
    }

    private void logMessage(String message) {
        // The observer's identity hash tells apart log lines from delegates that share a service
        // name.
        log.d(message + " in service " + serviceName + "@" + System.identityHashCode(finishedObserver));
    }

    private static class JobItem<K> {

        private final K item;
        private final JobParams params;

        public JobItem(K item, JobParams params) {
            this.item = item;
            this.params = params;
        }

        public K getItem() {
            return item;
        }

        /**
         * Identity hash of the item, used only by toString for log lines.
         */
        public String getKey() {
            return String.valueOf(System.identityHashCode(item));
        }

        public Job getJob() {
            return params.getJob();
        }

        public JobParams getParams() {
            return params;
        }

        @Override
        public String toString() {
            return params.getJob() + " with key " + getKey();
        }

        /**
         * Equality and hash follow the job alone, ignoring the item and the rest of the params.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            JobItem<?> jobItem = (JobItem<?>) o;
            return params.getJob().equals(jobItem.params.getJob());
        }

        @Override
        public int hashCode() {
            return params.getJob().hashCode();
        }
    }

    public interface JobFinishedObserver<K> {
        void onJobFinished(K item, boolean shouldRetry);
    }
}
