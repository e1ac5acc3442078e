/*
 * Resizes or compresses an avatar image and turns the outcome into a CommandStatus. onExecute runs
 * resizeAndCompress, which asks ImageResizeUtils.Resizer to fit the source within maxSize. It then
 * decodes either the compressed file or the untouched source into a BitmapDrawable and wraps it in
 * a Result. Any other resize outcome is mapped to a ChangeAvatarError by createErrorStatus.
 * resizeStatus and compressedPath are written during the resize and read afterwards by the
 * helpers, so those helpers only make sense after resize has returned.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.resize.FileInputStreamWrapper;
import ru.pelraro.utils.resize.ImageResizeUtils;
import ru.pelraro.utils.resize.InputStreamWrapper;

public class CheckAvatarSizeAndCompress extends Command {

    private ImageResizeUtils.Status resizeStatus;
    private String compressedPath;
    private ChangeAvatarError error;
    private final Context context;

    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return resizeAndCompress(executorSelector);
    }

    public CheckAvatarSizeAndCompress(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Resizing, decoding and EXIF reading all touch files, so the command asks for the
        // executor registered under "FILE_IO".
        return selector.getExecutor("FILE_IO");
    }

    protected CommandStatus<?> resizeAndCompress(ExecutorSelector executorSelector) {
        ImageResizeUtils.Resizer resizer = new ImageResizeUtils.Resizer(((Params) getParams()).wrapper);
        resizeStatus = resizer.resize(context, ((Params) getParams()).maxSize);
        // A COMPRESSED status without a compressed path is still an error. Because
        // createErrorStatus has no case for COMPRESSED, it falls through to
        // AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED.
        if (resizeStatus.equals(ImageResizeUtils.Status.COMPRESSED)) {
            compressedPath = resizer.getCompressedPath();
            return (compressedPath != null) ? buildResult(new FileInputStreamWrapper(compressedPath)) : createErrorStatus();
        }
        // With NO_NEED_COMPRESS the original wrapper is decoded and compressedPath is not set
        // here, so the Result path stays null on a fresh command.
        if (resizeStatus.equals(ImageResizeUtils.Status.NO_NEED_COMPRESS)) {
            return buildResult(((Params) getParams()).wrapper);
        }
        return createErrorStatus();
    }

    protected CommandStatus<?> createErrorStatus() {
        // Only two statuses get specific errors. Every other status, including unknown ones and
        // COMPRESSED with a null path, is reported as the size limit being exceeded.
        if (resizeStatus.equals(ImageResizeUtils.Status.IMAGE_SIZE_TOO_SMALL)) {
            error = ChangeAvatarError.PHOTO_TOO_SMALL;
        } else if (resizeStatus.equals(ImageResizeUtils.Status.CANT_OPEN_SOURCE_FILE)) {
            error = ChangeAvatarError.UNKNOWN_FORMAT;
        } else {
            error = ChangeAvatarError.AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED;
        }
        return (error != null) ? new CommandStatus.ERROR<Object>(error) : new CommandStatus.ERROR<Object>();
    }

    private CommandStatus<?> buildResult(InputStreamWrapper wrapper) {
        InputStream is = null;
        try {
            is = wrapper.openInputStream(context);
            // The Result's int slot carries the EXIF orientation read from the wrapper's file
            // path. Its path is compressedPath, which is null unless compression happened.
            return new CommandStatus.OK<>(new Result(new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is)), compressedPath, ImageResizeUtils.readExifOrientation(wrapper.getFilePath()), wrapper));
        } catch (FileNotFoundException e) {
            return new CommandStatus.ERROR<>(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Input for the resize: the source image wrapper and the maxSize limit handed to
     * Resizer.resize.
     */
    public static class Params {
        private final InputStreamWrapper wrapper;
        private final int maxSize;

        public Params(InputStreamWrapper wrapper, int maxSize) {
            this.wrapper = wrapper;
            this.maxSize = maxSize;
        }

    }

    /**
     * Outcome of a successful check. type holds the EXIF orientation, and wrapper is the stream
     * source that was decoded.
     */
    public static class Result {
        private final Drawable drawable;
        private final String path;
        private final int type;
        private final InputStreamWrapper wrapper;

        public Result(Drawable drawable, String path, int type, InputStreamWrapper wrapper) {
            this.drawable = drawable;
            this.path = path;
            this.type = type;
            this.wrapper = wrapper;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }
    }
}
