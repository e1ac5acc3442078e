/*
 * Holds what an ImageCache reads for its setup: the disk directory and the byte limits of both
 * levels.
 */
package ru.pelraro.imageloader.cache;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Settings of one image cache: the directory of its disk cache and the share of the application's
 * maximum heap its memory cache may take.
 */
public class ImageCacheParams {

    /**
     * Disk cache limit unless set otherwise: 10 MB.
     */
    private static final long DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;

    @NonNull
    private final File diskCacheDir;
    private final int memCacheSize;
    /**
     * trimDiskCache reads the limit on every call, so a change made after the cache is built takes
     * effect on the next trim.
     */
    private long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

    /**
     * For example 0.05f on a 256 MB heap gives a memory cache of about 12.8 MB.
     */
    public ImageCacheParams(@NonNull File diskCacheDir, float memCacheSizePercent) {
        this.diskCacheDir = diskCacheDir;
        // The argument is a fraction, not a percentage. A float times a long gives a float, and
        // Math.round(float) returns an int that clamps at Integer.MAX_VALUE. A fraction of zero or
        // less gives a limit that ImageCache raises to one byte.
        this.memCacheSize = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory());
    }

    @NonNull
    public File getDiskCacheDir() {
        return diskCacheDir;
    }

    /**
     * Memory cache limit in bytes.
     */
    public int getMemCacheSize() {
        return memCacheSize;
    }

    /**
     * Disk cache limit in bytes.
     */
    public long getDiskCacheSize() {
        return diskCacheSize;
    }

    public void setDiskCacheSize(long diskCacheSize) {
        this.diskCacheSize = diskCacheSize;
    }
}
