/*
 * Lets the prefetcher read and write the stored path of the downloaded file.
 */
package ru.pelraro.logic.content;

/**
 * An attachment that the prefetcher may download ahead of time; the path of the downloaded file
 * is stored with the attachment row.
 */
public interface PrefetchableAttach {

    String getPrefetchPath();

    void setPrefetchPath(String prefetchPath);
}
