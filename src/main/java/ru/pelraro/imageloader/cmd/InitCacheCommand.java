/*
 * Prepares an image cache's disk storage on the CACHE_IO executor by calling initDiskCache with
 * the stored context. The cache is the command's params, and the command result is null.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class InitCacheCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return initCache(executorSelector);
    }

    /**
     * cache is annotated non-null because initCache dereferences it without a check.
     */
    public InitCacheCommand(Context context, @NonNull ImageCache cache) {
        super(cache);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected Void initCache(ExecutorSelector selector) {
        final ImageCache cache = (ImageCache) getParams();
        cache.initDiskCache(context);
        return null;
    }
}
