/*
 * Looks up the stored cache metadata for one image path on the CACHE_IO executor and returns it as
 * an ImageParameters. loadParams queries the provider by the path given as params, asking for
 * expiry date, etag, local-avatar flag and max age. Values from the first matching row are copied
 * into a fresh object.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class LoadParamsDbCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return loadParams(executorSelector);
    }

    public LoadParamsDbCommand(Context context, String key) {
        super(key);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected ImageParameters loadParams(ExecutorSelector selector) {
        // The object is created before the query and returned even when no row matches. Callers
        // therefore get an ImageParameters with default fields, not null, for an unknown path.
        ImageParameters result = new ImageParameters();
        Cursor cursor = null;
        try {
            cursor =
                ImageParametersTable.getProvider(context).queryByPath((String) getParams(), new String[]{"expired_date", "etag", "is_local_avatar", "max_age"}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // expired_date is read as milliseconds since the epoch, and is_local_avatar counts
                // as true only when it equals 1. A null etag column comes back as null.
                result.setExpiredDate(new Date(cursor.getLong(cursor.getColumnIndex("expired_date"))));
                result.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                result.setLocalAvatar(cursor.getInt(cursor.getColumnIndex("is_local_avatar")) == 1);
                result.setMaxAge(cursor.getLong(cursor.getColumnIndex("max_age")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
