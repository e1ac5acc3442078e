/*
 * Runs a task on whatever thread or queue the implementation chooses.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Decides on which thread an observer of an ObservableFuture is called; see Schedulers.
 */
public interface Scheduler {

    void schedule(Runnable task);
}
