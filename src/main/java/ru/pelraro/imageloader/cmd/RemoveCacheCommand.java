/*
 * Clears an ImageCache and the stored image parameters of one account, running on the CACHE_IO
 * executor. The constructor puts the cache and account into a Param and sets the status to
 * NOT_EXECUTED. onExecute then empties the memory cache, then the disk cache, and finally deletes
 * each parameter row whose account column matches, returning OK.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.imageloader.ImageParametersProvider;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class RemoveCacheCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return clearCache(selector);
    }

    public RemoveCacheCommand(Context context, @NonNull ImageCache cache, @Nullable String account) {
        super(new Param(account, cache));
        // The command reports not-yet-run until onExecute returns its own status.
        setResult(new CommandStatus.NOT_EXECUTED<Boolean>());
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected CommandStatus clearCache(ExecutorSelector selector) {
        ((Param) getParams()).cache.clearMemoryCache();
        try {
            ((Param) getParams()).cache.clearDiskCache();
        } catch (IOException e) {
            // A disk failure is rethrown unchecked, so the parameter rows stay in place whenever
            // the disk cache could not be cleared.
            throw new RuntimeException(e);
        }
        removeAccountParams();
        return new CommandStatus.OK<Boolean>();
    }

    private void removeAccountParams() {
        final ImageParametersProvider provider = ImageParametersTable.getProvider(context);
        // One "?" placeholder matches the single bound argument, the account from Param.
        provider.deleteBySelection("account = ?", new String[] {
                ((Param) getParams()).account });
    }

    /**
     * Equality covers both account and cache. cache must be non-null, because equals and hashCode
     * call its methods directly.
     */
    public static class Param {
        private final String account;
        private final ImageCache cache;

        public Param(String account, ImageCache cache) {
            this.account = account;
            this.cache = cache;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Param param = (Param) o;

            if (account != null ? !account.equals(param.account) : param.account != null) return false;
            return cache.equals(param.cache);

        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + cache.hashCode();
            return result;
        }
    }
}
