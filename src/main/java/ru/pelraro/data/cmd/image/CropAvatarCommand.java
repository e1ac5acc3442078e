/*
 * Renders a bitmap into a square avatar and saves it to a temporary file on the "FILE_IO"
 * executor. cropAvatar draws the Params bitmap through its Matrix onto a new size-by-size
 * ARGB_8888 canvas, so the matrix decides which area of the source lands in the square. The result
 * is then passed to ImageResizeUtils.compressToTempFile. Success yields CommandStatus.OK holding a
 * Result with the file path, and an IOException yields CommandStatus.ERROR.
 */
package ru.pelraro.data.cmd.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.resize.ImageResizeUtils;

public class CropAvatarCommand extends Command {

    private Context context;

    public CropAvatarCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return cropAvatar(selector);
    }

    protected CommandStatus<?> cropAvatar(ExecutorSelector selector) {
        final int size = ((Params) getParams()).size;
        // Pixels the matrix leaves uncovered stay transparent, because a new ARGB_8888 bitmap
        // starts fully transparent. For example, size 200 with a matrix that scales a 400x400
        // source by 0.5 fills the whole square.
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(((Params) getParams()).bitmap, ((Params) getParams()).matrix, new Paint());
        try {
            String path = ImageResizeUtils.compressToTempFile(target, context, size, 0, 1);
            // The bitmap is recycled once its file is written, since the path is all the caller
            // receives.
            target.recycle();
            return new CommandStatus.OK<>(new Result(path));
        } catch (IOException e) {
            e.printStackTrace();
            return new CommandStatus.ERROR<>();
        }
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("FILE_IO");
    }

    public static class Params {

        private final Bitmap bitmap;

        private final Matrix matrix;

        private final int size;

        public Params(Bitmap bitmap, Matrix matrix, int size) {
            this.bitmap = bitmap;
            this.matrix = matrix;
            this.size = size;
        }
    }

    public static class Result {
        private final String path;

        public Result(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
