/*
 * Stores and restores image parameter records through an ImageParametersProvider found via the
 * context's Locator, keyed by ImageParameters.getKey(). updateOrInsert turns parameters into
 * ContentValues, queries for an existing row, then updates or inserts. fromCursor rebuilds
 * parameters from a row and regenerates the image URL instead of reading one. Expiry dates are
 * stored as millisecond timestamps, so both directions round-trip through Date.
 */
package ru.pelraro.imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ImageParametersTable")
public class ImageParametersTable {

    private final static Log log = Log.getLog(ImageParametersTable.class);

    /**
     * Each call resolves the provider again through Locator; this class holds no instance.
     */
    public static ImageParametersProvider getProvider(Context context) {
        return Locator.from(context).locate(ImageParametersProvider.class);
    }

    public static void updateOrInsert(@NonNull Context context, ImageParameters imageParameters) {
        // Parameters without etag support are never written, so for them the call does nothing.
        if (imageParameters.isEtagEnabled()) {
            ContentValues values = toContentValues(imageParameters);
            ImageParametersProvider provider = ImageParametersTable.getProvider(context);
            // The existence check and the write are separate provider calls, so the choice between
            // update and insert rests on the row count seen by the query.
            if (exists(imageParameters, context)) {
                int update = provider.updateByPath(imageParameters.getKey(), values);
                log.d("updateOrInsert, update = " + update);
            } else {
                Uri insert = provider.insert(values);
                log.d("updateOrInsert, insert uri = " + insert);
            }
        }
    }

    private static boolean exists(ImageParameters imageParameters, @Nullable Context context) {
        // Without a context no provider can be located, so the record counts as absent.
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try {
            ImageParametersProvider provider = ImageParametersTable.getProvider(context);
            // Only the _id column is requested because the row count alone decides the result.
            cursor = provider.queryByPath(imageParameters.getKey(), new String[] { "_id" }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Expects the cursor to be positioned on a row already; this method does not move it.
     */
    public static ImageParameters fromCursor(Cursor cursor, Context context) {
        String email = cursor.getString(cursor.getColumnIndex("avatar_email"));
        String name = cursor.getString(cursor.getColumnIndex("avatar_name"));
        int size = cursor.getInt(cursor.getColumnIndex("size"));
        String account = cursor.getString(cursor.getColumnIndex("account"));
        String etag = cursor.getString(cursor.getColumnIndex("etag"));
        long maxAge = cursor.getLong(cursor.getColumnIndex("max_age"));
        // The URL is not stored in the row but rebuilt from email, name and size by the located
        // AvatarUrlCreator.
        String url = Locator.from(context).locate(AvatarUrlCreator.class).createUrl(email, name, size);

        ImageParameters params =  new ImageParameters(url, email, name, size, account);
        // Read as milliseconds for Date, matching the getTime() value that toContentValues writes.
        long unixTimeDate = cursor.getLong(cursor.getColumnIndex("expired_date"));
        params.setExpiredDate(new Date(unixTimeDate));
        params.setMaxAge(maxAge);
        params.setEtag(etag);
        return params;
    }

    private static ContentValues toContentValues(ImageParameters imageParameters) {
        ContentValues values = new ContentValues();
        // The key goes into _id, the same value exists and updateOrInsert use to find the row by
        // path.
        values.put("_id", imageParameters.getKey());
        values.put("account", imageParameters.getTag());
        values.put("avatar_name", imageParameters.getAccount());
        values.put("avatar_email", imageParameters.getFileName());
        values.put("size", imageParameters.getSize());
        values.put("_data", imageParameters.getLocalPath());
        values.put("expired_date", imageParameters.getExpiredDate().getTime());
        values.put("is_local_avatar", imageParameters.isLocalAvatar());
        values.put("etag", imageParameters.getEtag());
        values.put("max_age", imageParameters.getMaxAge());
        return values;
    }
}
