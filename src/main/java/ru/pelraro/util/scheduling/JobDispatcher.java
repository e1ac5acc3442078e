/*
 * Schedules jobs described by JobParams and cancels them by job id.
 */
package ru.pelraro.util.scheduling;

import androidx.annotation.NonNull;

public interface JobDispatcher {

    void schedule(@NonNull JobParams params);

    void cancel(@NonNull String jobId);
}
