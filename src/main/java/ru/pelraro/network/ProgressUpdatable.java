/*
 * Receives the size of the latest write, the running total and the expected total.
 */
package ru.pelraro.network;

public interface ProgressUpdatable {
    public void onProgress(long bytes, long bytesWritten, long totalBytes);
}
