/*
 * Groups the types of an attachment request. Params names the attachment, file name, message id
 * and sender, and Command exposes them. Result carries the file, a byte count and an optional
 * IOException, and ProgressData carries a byte count.
 */
package ru.pelraro.data.cmd;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import ru.pelraro.logic.content.AttachInformation;

public final class AttachRequest {

    public interface Params {
        AttachInformation getAttach();

        String getFileName();

        String getMsgId();

        String getFrom();
    }

    public interface Command {
        Params getParams();
    }

    public static class Result {
        private final File file;
        private final long bytes;
        private final IOException error;

        /**
         * bytes defaults to 0 and error to null.
         */
        public Result(File file) {
            this(file, 0L, null);
        }

        public Result(File file, long bytes) {
            this(file, bytes, null);
        }

        /**
         * Only this private constructor sets error, and both public constructors pass null, so
         * getError returns null for every Result built through them.
         */
        private Result(File file, long bytes, IOException error) {
            this.file = file;
            this.bytes = bytes;
            this.error = error;
        }

        public File getFile() {
            return file;
        }

        @Nullable
        public IOException getError() {
            return error;
        }

        public long getBytes() {
            return bytes;
        }
    }

    public static class ProgressData {
        private final long bytes;

        public ProgressData(long bytes) {
            this.bytes = bytes;
        }

        public long getBytes() {
            return bytes;
        }
    }
}
