/*
 * Reports a cache's entry count and its size; the error builder adds both to its message.
 */
package ru.pelraro.imageloader;

public interface CacheSizeInfo {

    public int getEntryCount();

    public long getSize();
}
