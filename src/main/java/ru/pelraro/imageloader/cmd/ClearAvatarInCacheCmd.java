/*
 * Removes every cached avatar image tied to one email address, then the database rows that
 * describe them, on the CACHE_IO executor. onExecute first loads all image-parameter rows whose
 * avatar_email matches and evicts each one from the cache in Params. It then flushes the cache and
 * only afterwards deletes the rows by the same email. The order matters because the rows identify
 * which cache entries to evict; deleting first would find no rows and evict nothing.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ClearAvatarInCacheCmd extends Command<ClearAvatarInCacheCmd.Params, Object> {
    private final Context context;

    public ClearAvatarInCacheCmd(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("CACHE_IO");
    }

    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        final List<ImageParameters> params = loadByEmail(getParams().email);
        for (ImageParameters param : params) {
            getParams().cache.removeFromCache(param);
        }
        // Flush runs once after all removals rather than once per entry.
        getParams().cache.flush();
        deleteByEmail(getParams().email);
        return null;
    }

    private void deleteByEmail(String email) {
        ImageParametersTable.getProvider(context).deleteBySelection("avatar_email" + " = ?", new String[] { email });
    }

    /**
     * Reads every matching row through the cursor into ImageParameters objects. A null cursor or a
     * query with no rows gives an empty list. The cursor is closed in finally even if a row
     * conversion throws.
     */
    private List<ImageParameters> loadByEmail(String email) {
        List<ImageParameters> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ImageParametersTable.getProvider(context).query(null, "avatar_email" + " = ?", new String[] { email }, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(ImageParametersTable.fromCursor(cursor, context));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * email and cache must be non-null, because equals and hashCode dereference both without
     * checks.
     */
    public static class Params {
        private final String email;
        private final ImageCache cache;

        public Params(String email, ImageCache cache) {
            this.email = email;
            this.cache = cache;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (!email.equals(params.email)) return false;
            return cache.equals(params.cache);
        }

        @Override
        public int hashCode() {
            int result = email.hashCode();
            result = 31 * result + cache.hashCode();
            return result;
        }
    }
}
