/*
 * Writes one decoded image into an image cache's disk storage as a command that runs on the
 * executor named CACHE_IO. The caller packs the image parameters, drawable, target file and cache
 * into a Param. onExecute hands off to addImageToDisk, which unpacks them and calls the cache's
 * addToDiskCache with the stored context. The method returns null, so the command result carries
 * no outcome of the write.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class AddImageToDiskCacheCommand extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return addImageToDisk(executorSelector);
    }

    public AddImageToDiskCacheCommand(Context context, Param parameters) {
        super(parameters);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    /**
     * Casts the raw command params to Param on each access, so a command built with any other
     * params type fails here with ClassCastException.
     */
    @Nullable
    protected Void addImageToDisk(ExecutorSelector selector) {
        ((Param) getParams()).cache.addToDiskCache(((Param) getParams()).parameters, ((Param) getParams()).drawable, context, ((Param) getParams()).file);
        return null;
    }

    /**
     * Bundle of everything one disk write needs; file is the only field not annotated non-null and
     * may be null.
     */
    public static class Param {
        private final ImageParameters parameters;
        private final BitmapDrawable drawable;
        private final File file;
        private final ImageCache cache;

        public Param(@NonNull ImageParameters parameters, @NonNull BitmapDrawable drawable,
                     File file, @NonNull ImageCache cache) {
            this.parameters = parameters;
            this.drawable = drawable;
            this.file = file;
            this.cache = cache;
        }

        /**
         * Equality covers all four fields and compares file null-safely. parameters, drawable and
         * cache are dereferenced directly and so must be non-null, as the constructor annotations
         * require.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Param param = (Param) o;

            if (!parameters.equals(param.parameters)) return false;
            if (!drawable.equals(param.drawable)) return false;
            if (file != null ? !file.equals(param.file) : param.file != null) return false;
            return cache.equals(param.cache);
        }

        /**
         * Combines the four field hashes with the usual 31 multiplier in the same order equals
         * compares them, with a null file contributing 0.
         */
        @Override
        public int hashCode() {
            int result = parameters.hashCode();
            result = 31 * result + drawable.hashCode();
            result = 31 * result + (file != null ? file.hashCode() : 0);
            result = 31 * result + cache.hashCode();
            return result;
        }
    }
}
