/*
 * Replaces a cached image with a new bitmap on the CACHE_IO executor. It first queries the image
 * parameter rows whose avatar_email and account match the new ImageParameters. It removes each of
 * those images from the cache and deletes their rows. Only then does it hand the new bitmap, its
 * parameters and the optional file to ImageCache.replaceInDiskCache. buildSelection and
 * buildSelectionArgs share one test on the account, so placeholders and arguments always match in
 * number.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ReplaceImageInDiskCacheCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return replaceImages(selector);
    }

    public ReplaceImageInDiskCacheCommand(Context context, Param param) {
        super(param);
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected CommandStatus replaceImages(ExecutorSelector selector) {
        // Old entries are cleared before the new image is written, so the removal step only
        // touches what was stored before this command ran.
        updateCachedRecords();
        replaceInDiskCache();
        return new CommandStatus.OK<Boolean>();
    }

    // Drops the old cached images and their stored parameters
    private void updateCachedRecords() {
        final String selection = buildSelection();
        final String[] selectionArgs = buildSelectionArgs();
        final Cursor cursor = ImageParametersTable.getProvider(context)
                .query(null, selection, selectionArgs, null);
        // A null cursor skips the cache removal, but the row delete below still runs.
        if (cursor != null) {
            // moveToNext from the initial position visits every row, each rebuilt as
            // ImageParameters so the cache can locate its entry.
            while (cursor.moveToNext()) {
                ((Param) getParams()).getCache().removeFromCache(ImageParametersTable.fromCursor(cursor, getContext()));
            }
            cursor.close();
        }
        // Rebuilds the same selection and arguments as the query, so the delete targets the rows
        // the query matched.
        ImageParametersTable.getProvider(context).deleteBySelection(buildSelection(), buildSelectionArgs());
    }

    protected String buildSelection() {
        final StringBuilder selectionBuilder = new StringBuilder();
        // Example: tag "acct1" gives "avatar_email=? AND account=?". A null or empty tag gives
        // "avatar_email=? AND account IS NULL", so rows stored with an empty-string account are
        // not matched.
        selectionBuilder.append("avatar_email=? AND account")
                .append(TextUtils.isEmpty(((Param) getParams()).getAccount()) ? " IS NULL" : "=?");
        return selectionBuilder.toString();
    }

    protected String[] buildSelectionArgs() {
        final List<String> list = new ArrayList<String>();
        list.add(((Param) getParams()).getEmail());
        // Adds the account argument only when buildSelection used a placeholder for it: file name
        // "f1" with tag "acct1" gives ["f1", "acct1"], and with no tag just ["f1"].
        if (!TextUtils.isEmpty(((Param) getParams()).getAccount())) {
            list.add(((Param) getParams()).getAccount());
        }
        return list.toArray(new String[list.size()]);
    }

    private void replaceInDiskCache() {
        ((Param) getParams()).getCache().replaceInDiskCache(((Param) getParams()).getImageParameters(),
                ((Param) getParams()).getBitmap(), getContext(), ((Param) getParams()).getFile());
    }

    /**
     * Holds the new bitmap, its parameters, an optional source file and the target cache; account
     * and email are derived from imageParameters rather than stored.
     */
    public static class Param {
        private final BitmapDrawableWrapper bitmap;
        private final ImageParameters imageParameters;
        private final File file;
        private final ImageCache cache;

        public Param(@NonNull BitmapDrawableWrapper bitmap, @NonNull ImageParameters imageParameters,
                     @Nullable File file, @NonNull ImageCache cache) {
            this.bitmap = bitmap;
            this.imageParameters = imageParameters;
            this.file = file;
            this.cache = cache;
        }

        public File getFile() {
            return file;
        }

        public ImageParameters getImageParameters() {
            return imageParameters;
        }

        public BitmapDrawableWrapper getBitmap() {
            return bitmap;
        }

        /**
         * getAccount returns the tag and getEmail the file name of imageParameters, the values
         * stored in the account and avatar_email columns.
         */
        @Nullable
        public String getAccount() {
            return imageParameters.getTag();
        }

        public String getEmail() {
            return imageParameters.getFileName();
        }

        public ImageCache getCache() {
            return cache;
        }

        /**
         * Equality covers all four fields. bitmap, imageParameters and cache must be non-null,
         * because they are dereferenced directly.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Param param = (Param) o;

            if (!bitmap.equals(param.bitmap)) return false;
            if (!imageParameters.equals(param.imageParameters)) return false;
            if (file != null ? !file.equals(param.file) : param.file != null) return false;
            return cache.equals(param.cache);

        }

        @Override
        public int hashCode() {
            int result = bitmap.hashCode();
            result = 31 * result + imageParameters.hashCode();
            result = 31 * result + (file != null ? file.hashCode() : 0);
            result = 31 * result + cache.hashCode();
            return result;
        }

    }
}
