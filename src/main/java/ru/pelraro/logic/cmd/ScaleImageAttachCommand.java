/*
 * Estimates how large an image attachment would be after downscaling to a chosen size, without
 * writing anything. It first reads only the image bounds, then derives a sample factor from the
 * longer side and the target size. It decodes a subsampled bitmap and measures its JPEG encoding
 * at quality 100 by counting bytes. The result pairs the smaller of the estimated and original
 * sizes with the matching factor; it falls back to the original size and factor 1 when no scaling
 * applies or reading fails. The work runs on the FILE_IO executor.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.io.IOException;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.resize.ImageResizeUtils;
import ru.pelraro.utils.streams.ByteCountingOutputStream;

public class ScaleImageAttachCommand extends Command<ScaleImageAttachCommand.Params, ScaleImageAttachCommand.Result> {
    private final Context context;

    public ScaleImageAttachCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @Override
    protected Result onExecute(ExecutorSelector executorSelector) {
        return scaleImage(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    /**
     * Two decodes are needed: with inJustDecodeBounds set, the first only fills outWidth and
     * outHeight, and the second, with the flag cleared, allocates the subsampled bitmap.
     */
    protected Result scaleImage(ExecutorSelector executorSelector) {
        double sizeBefore = getParams().attach.getFileSizeInBytes();
        if (getParams().scaleSize == CalcImageAttachSizes.ScaleSize.ACTUAL) {
            // ACTUAL means no scaling, so the file is not read at all.
            return new Result(sizeBefore, 1);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            // A fresh stream is requested for each decode because the first pass consumes its
            // stream.
            BitmapFactory.decodeStream(getParams().attach.getInputStreamBlocking(context), new Rect(), options);
            // The longer side drives the factor, so a 3000x4000 image is judged by 4000 against
            // the target size.
            options.inSampleSize = ImageResizeUtils.calculateInSampleSize(Math.max(options.outHeight, options.outWidth), getParams().scaleSize.getSize());
            options.inJustDecodeBounds = false;

            // A factor of 1 means the image already fits, so the full decode and re-encode are
            // skipped.
            if (options.inSampleSize == 1) {
                return new Result(sizeBefore, options.inSampleSize);
            }
            double compressedSize = getCompressedSize(BitmapFactory.decodeStream(getParams().attach.getInputStreamBlocking(context), new Rect(), options));
            // If re-encoding does not shrink the file, the original figures are kept; for example,
            // an original of 500000 bytes that encodes to 620000 reports 500000 with factor 1.
            if (compressedSize < sizeBefore) {
                return new Result(compressedSize, options.inSampleSize);
            } else {
                return new Result(sizeBefore, 1);
            }
        } catch (IOException ignored) {
        }
        // Reached only when reading the image throws IOException; the attachment is then treated
        // as unscaled.
        return new Result(sizeBefore, 1);
    }

    /**
     * Encodes into a counting stream so only the byte count is kept; the bitmap is recycled
     * afterwards and cannot be used again.
     */
    private double getCompressedSize(Bitmap bitmap) {
        ByteCountingOutputStream byteCountingOutputStream = new ByteCountingOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteCountingOutputStream);
        bitmap.recycle();
        return byteCountingOutputStream.getCount();
    }

    /**
     * Identifies one estimate; equals and hashCode cover both fields, so the same attachment at
     * two scale sizes gives two distinct keys. Neither field may be null, since equals and
     * hashCode dereference them.
     */
    public static class Params {
        private final MailAttacheEntry attach;
        private final CalcImageAttachSizes.ScaleSize scaleSize;

        public Params(MailAttacheEntry attach, CalcImageAttachSizes.ScaleSize scaleSize) {
            this.attach = attach;
            this.scaleSize = scaleSize;
        }

        public CalcImageAttachSizes.ScaleSize getScaleSize() {
            return scaleSize;
        }

        public MailAttacheEntry getAttach() {
            return attach;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;

            Params params = (Params) o;

            if (!attach.equals(params.attach)) return false;
            return scaleSize == params.scaleSize;
        }

        @Override
        public int hashCode() {
            int result = attach.hashCode();
            result = 31 * result + scaleSize.hashCode();
            return result;
        }
    }

    /**
     * size is in bytes, either the estimate or the original; sampleSize is the decode factor, 1
     * when no scaling took place.
     */
    public static class Result {
        private final double size;
        private final int sampleSize;

        public Result(double size, int sampleSize) {
            this.size = size;
            this.sampleSize = sampleSize;
        }

        double getSize() {
            return size;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

}
