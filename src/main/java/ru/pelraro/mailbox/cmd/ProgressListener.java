/*
 * Callback that a running command uses to pass on progress values of type T.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Receives the progress a running command reports.
 */
public interface ProgressListener<T> {

    void updateProgress(T progress);
}
