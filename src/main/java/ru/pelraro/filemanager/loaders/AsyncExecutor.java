/*
 * Runs thumbnail load tasks on a small pool of background threads, sized from the CPU count.
 * Waiting tasks sit in a priority queue ordered by each task's compareTo, so a smaller priority
 * value starts first. A task that is still waiting can be pulled out with remove. Worker threads
 * come from a factory that lowers their scheduling priority and logs any throwable instead of
 * letting it escape the thread.
 */
package ru.pelraro.filemanager.loaders;

import android.os.Process;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AsyncExecutor")
public class AsyncExecutor {

    private static final Log log = Log.getLog(AsyncExecutor.class);

    /**
     * Tasks must be Comparable because the PriorityBlockingQueue orders waiting tasks by
     * compareTo. execute hands the task itself to the pool, so this ordering applies to it
     * directly.
     */
    interface PriorityTask extends Comparable<PriorityTask>, Runnable {

        int getPriority();

        void cancel();

        Long getId();
    }

    private final ThreadPoolExecutor threadPool;

    AsyncExecutor() {
        int cores = calculateCpuCount();
        // Core and maximum size are equal, so the pool never grows past cores threads. Idle
        // threads end after 60 seconds, because core timeout is enabled below.
        threadPool = new ThreadPoolExecutor(cores, cores, 60L,
                TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new FixedPriorityThreadFactory
                (10), new ThreadPoolExecutor.DiscardOldestPolicy());
        threadPool.allowCoreThreadTimeOut(true);
    }

    public void execute(PriorityTask task) {
        threadPool.execute(task);
    }

    /**
     * Only a task still waiting in the queue is removed; one that is already running is not
     * stopped here.
     */
    public void remove(PriorityTask task) {
        log.d("mExecutor queue " + threadPool.getQueue().size());
        threadPool.remove(task);
    }

    /**
     * Thread count: the larger of the CPUs listed under /sys and the runtime's processor count, at most 3.
     */
    private int calculateCpuCount() {
        File[] children;
        try {
            final File cpuFolder = new File("/sys/devices/system/cpu/");
            final Pattern pattern = Pattern.compile("cpu[0-9]+");
            children = cpuFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return pattern.matcher(filename).matches();
                }
            });
        } catch (Throwable e) {
            log.e("Failed to calculate accurate cpu count", e);
            children = null;
        }
        int cores = children != null ? children.length : 0;

        // Example: 8 cpuN folders and 4 available processors give max(4, 8) = 8, capped to 3. If
        // listing fails, cores is 0 and the runtime count alone decides.
        return Math.min(3, Math.max(Math.max(1, Runtime.getRuntime().availableProcessors()), cores));
    }

    public static final class FixedPriorityThreadFactory implements ThreadFactory {

        private int threadCount;

        private int priority;

        public FixedPriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public synchronized Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, "thumbnail-thread-" + threadCount) {
                @Override
                public void run() {
                    // This is set inside run so the priority applies to the new thread itself, not
                    // to the thread calling newThread. The value is a Linux nice value, where
                    // higher means lower priority.
                    Process.setThreadPriority(FixedPriorityThreadFactory.this.priority);
                    try {
                        super.run();
                    } catch (Throwable e) {
                        log.d("exception in thumbnail thread", e);
                    }
                }
            };
            // newThread is synchronized so that concurrent calls give each thread a distinct
            // number in its name.
            threadCount++;

            return thread;
        }
    }
}
