/*
 * Command that decodes an image file into a bitmap sampled for a square target size, and runs on
 * the executor the selector hands out under FILE_IO. Params carries the size and path, and Result
 * wraps the decoded bitmap. A decode memory error is turned into an error built with cache size
 * information from the stored context.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.imageloader.ImageResizer;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.bitmapfun.upgrade.CacheSizeInfoImpl;

class LoadAvatarRegistration extends Command {

    public static class Params {

        private final int size;
        private final String path;

        public Params(int size, String path) {
            this.size = size;
            this.path = path;
        }
    }

    public static class Result {

        private final Bitmap bitmap;

        public Result(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Context context;

    public LoadAvatarRegistration(Context context,  Params params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorPool) {
        // Decoding reads a file, so the command is routed to the FILE_IO executor.
        return executorPool.getExecutor("FILE_IO");
    }

    protected Result decodeAvatar(ExecutorSelector executorPool){
        Bitmap result = null;
        // With a null path no decode is attempted, and the Result holds a null bitmap.
        if (((Params) getParams()).path != null) {
            try {
                // The same size is passed as both the width and the height target.
                result = ImageResizer.decodeSampledFile(((Params) getParams()).path, ((Params) getParams()).size,
                        ((Params) getParams()).size);
            } catch (DecodeBitmapFileMemoryError.HolderException e) {
                // Throws what the holder's builder produces, so the error carries cache size
                // information from this command's context instead of the holder.
                throw e.getBuilder().build(CacheSizeInfoImpl.create(context));
            }
        }
        return new Result(result);
    }

    @Override
    protected Object onExecute(ExecutorSelector executorPool) {
        return decodeAvatar(executorPool);
    }
}
