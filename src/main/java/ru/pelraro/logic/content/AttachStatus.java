/*
 * Three read-only getters; the counters are ints and cannot be changed through this interface.
 */
package ru.pelraro.logic.content;

/**
 * The download counters an attachment row keeps, and the column its row is found by.
 */
public interface AttachStatus {

    String getIdColumn();

    int getTimesRequested();

    int getTimesDownloaded();
}
