/*
 * Empties an image cache on the CACHE_IO executor, with the cache itself as the command's params.
 * The constructor sets the result to NOT_EXECUTED up front. clearCache calls the cache's
 * clearCache with the stored context and returns OK once that returns without throwing.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ClearCacheCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return clearCache(executorSelector);
    }

    public ClearCacheCommand(Context context, @NonNull ImageCache cache) {
        super(cache);
        setResult(new CommandStatus.NOT_EXECUTED<Void>());
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected CommandStatus clearCache(ExecutorSelector selector) {
        // The params are cast straight to ImageCache, which the non-null constructor argument
        // guarantees.
        final ImageCache cache = (ImageCache) getParams();
        cache.clearCache(context);
        return new CommandStatus.OK<Void>();
    }
}
