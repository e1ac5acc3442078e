/*
 * Wraps doInBackground in a FutureTask run by the given executor; one static main-thread Handler
 * receives result and progress messages and calls back into the task. Three atomic flags track
 * whether the task was started, whether it was cancelled and whether its body ever ran, so exactly
 * one result message is posted whether the body finishes, throws or never runs.
 */
package ru.pelraro.imageloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The image loader's own background task: doInBackground runs on the pool given to
 * executeOnExecutor, while progress, result and cancellation are delivered on the main thread.
 * A cancelled task delivers onCancelled instead of onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Core and maximum size are equal, so the pool holds at most five threads.
     */
    private static final int POOL_SIZE = 5;
    private static final int KEEP_ALIVE_SECONDS = 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order, e.g. ImageLoaderTask #1.
            return new Thread(r, "ImageLoaderTask #" + count.getAndIncrement());
        }
    };

    /**
     * Shared pool for loading in parallel. Tasks beyond the pool size wait in an unbounded queue,
     * so none is ever dropped; idle threads end after a second.
     */
    public static final Executor THREAD_POOL_EXECUTOR = createThreadPool();

    private static Executor createThreadPool() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
        // Lets even core threads end when idle, so an unused pool keeps no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;

    /**
     * Static and bound to the main looper, so callbacks run on the main thread whatever thread
     * posts the message.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            TaskResult<?> result = (TaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // Results travel as a one-element array; element 0 is the value.
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    };

    private final FutureTask<Result> future;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set when the worker body starts; tells done() whether the worker has already posted.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final AtomicBoolean started = new AtomicBoolean();

    public AsyncTask() {
        final Callable<Result> worker = new Callable<Result>() {
            @Override
            public Result call() {
                // Set before the body runs so done() never posts a second result.
                taskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                    return result;
                } catch (Throwable tr) {
                    // A failed task counts as cancelled, so onCancelled is delivered.
                    cancelled.set(true);
                    throw tr;
                } finally {
                    // Posts in every outcome; after a throw the result is still null.
                    postResult(result);
                }
            }
        };
        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    // done() runs on any completion, including cancellation before the worker
                    // started, when only this path posts null so onCancelled still arrives.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    postResultIfNotInvoked(null);
                } catch (ExecutionException e) {
                    postResultIfNotInvoked(null);
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    /**
     * Written in executeOnExecutor before the task is queued, which the executor's happens-before
     * guarantee makes visible to the worker.
     */
    private Params[] params;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Marks the task cancelled; the running doInBackground is interrupted only when
     * mayInterruptIfRunning is true.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so any result handled afterwards goes to
        // onCancelled, even one already posted.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Must be called on the main thread, and only once per task.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // compareAndSet makes a second call fail even when two threads call at once.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        // Runs on the calling thread before anything is queued.
        onPreExecute();
        this.params = params;
        executor.execute(future);
        return this;
    }

    /**
     * Called from doInBackground; values reach onProgressUpdate on the main thread unless the task
     * has been cancelled.
     */
    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            MAIN_HANDLER.obtainMessage(MESSAGE_POST_PROGRESS, new TaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    private void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    @SuppressWarnings("unchecked")
    private void postResult(Result result) {
        MAIN_HANDLER.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(this, (Result[]) new Object[]{result}))
                .sendToTarget();
    }

    @SuppressWarnings("unchecked")
    private void finish(Object result) {
        // Cancellation is checked on the main thread at delivery time, so a task cancelled after
        // its body returned gets onCancelled with that result.
        if (isCancelled()) {
            onCancelled((Result) result);
        } else {
            onPostExecute((Result) result);
        }
    }

    private static class TaskResult<Data> {
        /**
         * The raw type lets one static handler serve tasks of any type arguments.
         */
        final AsyncTask task;
        final Data[] data;

        TaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
