/*
 * Callback that ImageCache invokes while holding its disk lock, after each eviction delete.
 */
package ru.pelraro.imageloader.cache;

import java.io.File;

/**
 * Told about every file the disk cache deletes on its own, so records that point at the file can
 * be dropped too.
 */
public interface OnFileRemovedListener {
    void onFileRemoved(File file);
}
