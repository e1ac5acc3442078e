/*
 * Extends FutureTask so that it also pushes its outcome to observers. observe either queues an
 * observer or, once the task has ended, schedules it at once. FutureTask calls done after a
 * result, an exception or a cancellation, and done schedules every queued observer. One lock
 * guards both the queue and the finished flag, so an observer added while the task completes is
 * delivered exactly once, either from the queue or directly.
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask that tells its observers how it ended. Observers added before the end are called
 * from done(), on their schedulers; an observer added after the end is called at once through its
 * scheduler.
 */
public class ObservableFutureTask<R> extends FutureTask<R> implements ObservableFuture<R> {

    private final Object observersLock = new Object();
    private final List<ObserverEntry<R>> observers = new ArrayList<>();
    /**
     * Set once, in done and under observersLock; after that the list stays empty.
     */
    private boolean finished;

    public ObservableFutureTask(Callable<R> callable) {
        super(callable);
    }

    @Override
    public ObservableFuture<R> observe(Scheduler scheduler, Observer<R> observer) {
        boolean deliverNow;
        synchronized (observersLock) {
            deliverNow = finished;
            if (!deliverNow) {
                observers.add(new ObserverEntry<>(scheduler, observer));
            }
        }
        if (deliverNow) {
            // Delivered outside the lock, so a scheduler that runs the task in place does not hold
            // observersLock while the observer runs.
            deliver(scheduler, observer);
        }
        return this;
    }

    @Override
    public <T> ObservableFuture<T> map(Mapper<R, T> mapper) {
        return new MappedObservableFuture<R, T>(this, mapper);
    }

    /**
     * Cancels the task and interrupts the thread running it.
     */
    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    protected void done() {
        super.done();
        List<ObserverEntry<R>> toNotify;
        synchronized (observersLock) {
            finished = true;
            // Copied and cleared under the lock, then delivered after the lock is released, for
            // the same reason as in observe.
            toNotify = new ArrayList<>(observers);
            observers.clear();
        }
        // Observers are called in the order they were added.
        for (ObserverEntry<R> entry : toNotify) {
            deliver(entry.scheduler, entry.observer);
        }
    }

    private void deliver(Scheduler scheduler, final Observer<R> observer) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                notifyObserver(observer);
            }
        });
    }

    private void notifyObserver(Observer<R> observer) {
        // A cancelled task is reported without calling get, which would throw
        // CancellationException.
        if (isCancelled()) {
            observer.onCancelled();
            return;
        }
        R result;
        try {
            // Does not block: notifyObserver runs only after done, when the outcome is already
            // set.
            result = get();
        } catch (CancellationException e) {
            observer.onCancelled();
            return;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // A cause that is an Error rather than an Exception is passed on still wrapped in the
            // ExecutionException.
            observer.onError(cause instanceof Exception ? (Exception) cause : e);
            return;
        } catch (InterruptedException e) {
            observer.onError(e);
            return;
        }
        observer.onDone(result);
    }

    private static class ObserverEntry<R> {
        private final Scheduler scheduler;
        private final Observer<R> observer;

        ObserverEntry(Scheduler scheduler, Observer<R> observer) {
            this.scheduler = scheduler;
            this.observer = observer;
        }
    }
}
