/*
 * An unchecked error for a bitmap decode that ran out of memory, with the original throwable kept
 * as its cause. Its message is put together by a Builder: callers chain append methods in any
 * order, then call build with a CacheSizeInfo, which adds cache figures and a snapshot of native
 * and Java heap use. HolderException is a checked exception that only carries a Builder and sets
 * no message of its own.
 */
package ru.pelraro.imageloader;

import android.graphics.BitmapFactory;
import android.os.Debug;

import java.io.File;
import java.io.FileDescriptor;

import ru.pelraro.utils.MemoryUtils;

public class DecodeBitmapFileMemoryError extends RuntimeException {

    public DecodeBitmapFileMemoryError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public static class HolderException extends Exception {
        private Builder mBuilder;

        public HolderException(Builder builder) {
            mBuilder = builder;
        }

        public Builder getBuilder() {
            return mBuilder;
        }
    }

    public static class Builder {
        /**
         * Pieces are joined exactly as written, so the spacing depends on each append method;
         * appendFileDescriptor and appendImageBytesSize add no leading space.
         */
        private StringBuilder message = new StringBuilder();
        private Throwable cause;

        public Builder(Throwable throwable) {
            cause = throwable;
        }

        public Builder appendFileInfo(File file) {
            message.append(" FILE INFO: filename = ").append(file.getAbsoluteFile()).append(" ,");
            if (file.exists()) {
                // The size is added only for a file that exists, and String.format uses the
                // default locale, so the decimal separator may be a comma.
                message.append(String.format(" size = %.2fMB", MemoryUtils.bytesToMb(file.length())));
            }
            return this;
        }

        public Builder appendFileDescriptor(FileDescriptor fileDescriptor) {
            message.append("fileDescriptor = ").append(fileDescriptor.toString());
            return this;
        }

        public Builder appendImageBytesSize(int size) {
            message.append("image bytes size = ").append(size);
            return this;
        }

        /**
         * Takes height before width, and inSampleSize is printed after the requested sizes even
         * though it is passed third.
         */
        public Builder appendBitmapOptions(int srcHeight, int srcWidth, int inSampleSize, int reqHeight, int reqWidth) {
            message.append(" BITMAP OPTIONS: ").append("outHeight = ").append(srcHeight)
                    .append(" outWidth = ").append(srcWidth)
                    .append(" requestedSize().mHeight = ").append(reqHeight)
                    .append(" getRequestedSize().mWidth = ").append(reqWidth)
                    .append(" inSampleSize = ").append(inSampleSize);
            return this;
        }

        public Builder appendDecodeOptions(BitmapFactory.Options options) {
            // Reads outHeight, outWidth and inSampleSize from the options as they are when this is
            // called.
            message.append(" BITMAP OPTIONS: ").append("outHeight = ").append(options.outHeight).append(" outWidth = ").append(options.outWidth).append(" inSampleSize = ").append(options.inSampleSize);
            return this;
        }


        public Builder appendCacheSize(String cacheType, long cacheSizeInMb) {
            message.append(" CACHE SIZE: ").append("cache type: ").append(cacheType).append(" cache size = ").append(cacheSizeInMb);
            return this;
        }

        /**
         * Cache figures and memory details go after everything appended before this call.
         */
        public DecodeBitmapFileMemoryError build(CacheSizeInfo cacheSizeInfo) {
            appendCacheInfo(cacheSizeInfo);
            message.append(describeMemory());
            return new DecodeBitmapFileMemoryError((message.append(describeMemory())).toString(), cause);
        }

        /**
         * Adds two CACHE SIZE sections from the info: the entry count first, then the size.
         */
        private Builder appendCacheInfo(CacheSizeInfo cacheSizeInfo) {
            appendCacheSize("mail cache", cacheSizeInfo.getEntryCount());
            appendCacheSize("image memory cache", cacheSizeInfo.getSize());
            return this;
        }

        private String describeMemory() {
            // Native heap figures come from android.os.Debug and Java heap figures from Runtime;
            // totalMemory is the heap reserved so far, maxMemory the limit.
            double debugHeapNativeAllocated = MemoryUtils.bytesToMb(Debug.getNativeHeapAllocatedSize());
            double debugHeapNativeSize = MemoryUtils.bytesToMb(Debug.getNativeHeapSize());
            double debugHeapNativeFree = MemoryUtils.bytesToMb(Debug.getNativeHeapFreeSize());
            final double runtimeTotalMemory = MemoryUtils.bytesToMb(Runtime.getRuntime().totalMemory());
            final double runtimeMaxMemory = MemoryUtils.bytesToMb(Runtime.getRuntime().maxMemory());
            final double runtimeFreeMemory = MemoryUtils.getFreeMemoryMb();
            // The six %.2f placeholders take the six values in declaration order.
            return String.format(" MEMORY INFO: debug.heap native: allocated %.2fMB of %.2fMB ( %.2fMB free) "
                            + " debug.memory: allocated: %.2fMB of %.2fMB (%.2fMB free)",
                    debugHeapNativeAllocated,
                    debugHeapNativeSize,
                    debugHeapNativeFree,
                    runtimeTotalMemory,
                    runtimeMaxMemory,
                    runtimeFreeMemory
            );
        }
    }
}
