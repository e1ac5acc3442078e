/*
 * Deletes the stored image parameter rows of one account whose keys no longer appear in the given
 * ImageCache, running on the CACHE_IO executor. removeRedundantParams first reads every matching
 * row into a list through loadAccountParams, which closes its cursor. Only then does it check each
 * key against the cache and delete by path, so no delete runs while the query cursor is open. The
 * command returns the total number of rows deleted.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersProvider;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class RemoveRedundantImageParamsCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return removeRedundantParams(selector);
    }

    public RemoveRedundantImageParamsCommand(Context context, Params param) {
        super(param);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    // Removes stored parameters of images that are no longer in the cache
    @Nullable
    protected Integer removeRedundantParams(ExecutorSelector selector) {
        final List<ImageParameters> params = loadAccountParams(((Params) getParams()).account);
        context.getContentResolver();
        final ImageParametersProvider provider = ImageParametersTable.getProvider(context);
        // Example: three rows for the account, two of whose keys are missing from the cache, with
        // each deleteByPath removing one row, give 2.
        int res = 0;
        for (ImageParameters param : params) {
            if (!((Params) getParams()).cache.contains(param.getKey())) {
                res += provider.deleteByPath(param.getKey(), null, null);
            }
        }
        return res;
    }

    private List<ImageParameters> loadAccountParams(String account) {
        final List<ImageParameters> result = new ArrayList<>();
        final ImageParametersProvider provider = ImageParametersTable.getProvider(context);
        Cursor cursor = null;
        try {
            cursor = provider.query(null, "account = ?", new String[] {
                    account
            }, null);
            // A null cursor or an empty result gives an empty list, so nothing is deleted and 0 is
            // returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // moveToFirst before the do-while makes sure the first row is read; each row
                    // becomes an ImageParameters.
                    result.add(ImageParametersTable.fromCursor(cursor, context));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally, so an exception in fromCursor does not leave the cursor open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * cache must be non-null, because equals and hashCode call it directly. account may be null
     * and is passed as-is to the query.
     */
    public static class Params {
        private final String account;
        private final ImageCache cache;

        public Params(@NonNull ImageCache cache, @Nullable String account) {
            this.cache = cache;
            this.account = account;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (!cache.equals(params.cache)) return false;
            return account != null ? account.equals(params.account) : params.account == null;

        }

        @Override
        public int hashCode() {
            int result = cache.hashCode();
            result = 31 * result + (account != null ? account.hashCode() : 0);
            return result;
        }
    }
}
