/*
 * Reads one bitmap and its file from an image cache's disk storage on the CACHE_IO executor. The
 * params carry both the cache and the string value used as the lookup key. The cache's result is
 * returned unchanged and may be null.
 */
package ru.pelraro.imageloader.cmd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.imageloader.CacheSizeInfo;
import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.imageloader.ImageCacheOperationParam;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetImageFromDiscCacheCommand extends Command {

    /**
     * Kept only to build the error thrown when decoding runs out of memory.
     */
    private final CacheSizeInfo cacheSizeInfo;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return loadFromDiscCache(executorSelector);
    }

    public GetImageFromDiscCacheCommand(ImageCacheOperationParam<String> params, CacheSizeInfo cacheSizeInfo) {
        super(params);
        this.cacheSizeInfo = cacheSizeInfo;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected ImageCache.CheckedBitmapAndFile loadFromDiscCache(ExecutorSelector selector) {
        final ImageCacheOperationParam<String> params = (ImageCacheOperationParam<String>) getParams();
        try {
            return params.getCache().getBitmapFromDiskCache(params.getValue());
        } catch (DecodeBitmapFileMemoryError.HolderException e) {
            throw e.getBuilder().build(cacheSizeInfo);
        }
    }
}
