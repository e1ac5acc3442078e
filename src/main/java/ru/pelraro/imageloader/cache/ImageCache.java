/*
 * Caches images at two levels that share one set of keys. Reads go first to the memory LruCache,
 * which is sized in bitmap bytes; drawables that leave it hand their mutable bitmaps to a
 * soft-referenced pool that decoding can reuse. Every disk method waits on diskCacheLock until
 * initDiskCache has run once, from any thread. The disk bookkeeping lives in diskEntries and
 * diskSize, which putDiskEntry and removeDiskEntry keep in step. flush writes the LRU order to an
 * index file that the next initDiskCache reads back.
 */
package ru.pelraro.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.ImageResizer;
import ru.pelraro.uikit.view.RecyclingBitmapDrawable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.IOUtils;

/**
 * Two-level image cache. The memory level holds drawables with their expiry date and evicts the
 * least recently used ones once the bitmaps exceed the memory limit. The disk level keeps one file
 * per image key in the cache directory and evicts the least recently used files once their total
 * length exceeds the disk limit; each file it evicts is reported to the OnFileRemovedListener.
 */
@LogConfig(logLevel = Level.D, logTag = "ImageCache")
public class ImageCache {

    private static final Log log = Log.getLog(ImageCache.class);

    /**
     * Keeps the order of the disk entries between runs; written by flush.
     */
    private static final String INDEX_FILE_NAME = ".index";

    private final ImageCacheParams params;
    private final LruCache<Object, MemoryEntry> memoryCache;
    /**
     * Bitmaps evicted from memory that decoding may write into again.
     */
    private final Set<SoftReference<Bitmap>> reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    /**
     * Guards diskEntries, diskSize, diskCacheStarting and diskCacheDir. It is also the monitor
     * that waitForDiskCache waits on and initDiskCache notifies.
     */
    private final Object diskCacheLock = new Object();
    /**
     * Access-ordered, so iteration starts with the least recently used key.
     */
    private final LinkedHashMap<String, Long> diskEntries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Sum of the lengths recorded in diskEntries, each taken when its entry was put. trimDiskCache
     * compares it against params.getDiskCacheSize().
     */
    private long diskSize;
    /**
     * True until the first initDiskCache finishes, whether or not the directory could be opened.
     */
    private boolean diskCacheStarting = true;
    /**
     * Stays null while the disk cache is unopened or failed to open; waitForDiskCache then returns
     * false.
     */
    @Nullable
    private File diskCacheDir;

    /**
     * Called from trimDiskCache while diskCacheLock is held, on whichever thread triggered the
     * trim.
     */
    @Nullable
    private OnFileRemovedListener onFileRemovedListener;

    public ImageCache(@NonNull ImageCacheParams params) {
        this.params = params;
        // LruCache rejects a maximum of zero or less, so a params limit that rounds to 0 becomes 1
        // byte.
        this.memoryCache = new LruCache<Object, MemoryEntry>(Math.max(1, params.getMemCacheSize())) {
            @Override
            protected int sizeOf(Object key, MemoryEntry value) {
                // A 100x100 ARGB_8888 bitmap counts 40000 toward the byte limit.
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, MemoryEntry oldValue, MemoryEntry newValue) {
                // LruCache calls this for eviction, explicit remove, evictAll and replacement
                // alike, so every drawable that leaves the memory level passes through
                // onRemovedFromMemory.
                onRemovedFromMemory(oldValue.drawable);
            }
        };
    }

    public void setOnFileRemovedListener(@Nullable OnFileRemovedListener listener) {
        this.onFileRemovedListener = listener;
    }

    /**
     * Opens the disk cache: creates the directory and reads which files it already holds. Readers
     * of the disk cache wait until this has run.
     */
    public void initDiskCache(Context context) {
        synchronized (diskCacheLock) {
            // After a successful open, a second call only clears diskCacheStarting again; after a
            // failed open, it retries the directory.
            if (diskCacheDir == null) {
                File dir = params.getDiskCacheDir();
                if (!dir.exists() && !dir.mkdirs()) {
                    log.e("Unable to create disk cache directory " + dir);
                } else {
                    diskCacheDir = dir;
                    loadDiskEntries(dir);
                    // Enforces the current limit on whatever files were found at startup.
                    trimDiskCache();
                }
            }
            // Set even on failure, so waiters wake and see diskCacheDir still null instead of
            // blocking forever.
            diskCacheStarting = false;
            diskCacheLock.notifyAll();
        }
    }

    /**
     * Entries listed in the index come first, in their stored order; files the index does not know
     * follow, oldest modification first.
     */
    private void loadDiskEntries(File dir) {
        diskEntries.clear();
        diskSize = 0;
        File index = new File(dir, INDEX_FILE_NAME);
        if (index.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(index));
                String key;
                while ((key = reader.readLine()) != null) {
                    File file = new File(dir, key);
                    // Blank lines and keys whose file is gone are skipped. A key listed twice
                    // moves to its later place, because a put into an access-ordered map counts as
                    // a use.
                    if (!key.isEmpty() && file.isFile()) {
                        putDiskEntry(key, file.length());
                    }
                }
            } catch (IOException e) {
                // Entries read before the error are kept; the directory scan below still adds
                // every remaining file.
                log.w("Unable to read disk cache index", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
        File[] files = dir.listFiles();
        if (files != null) {
            List<File> unknown = new ArrayList<>();
            for (File file : files) {
                // The index file itself never becomes an entry.
                if (file.isFile() && !INDEX_FILE_NAME.equals(file.getName()) && !diskEntries.containsKey(file.getName())) {
                    unknown.add(file);
                }
            }
            // Oldest first, so these files rank as least recently used among the unknowns. For
            // example, an index with A and B plus unknown files D (modified at 3) and C (modified
            // at 5) gives the order A, B, D, C.
            Collections.sort(unknown, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                }
            });
            for (File file : unknown) {
                putDiskEntry(file.getName(), file.length());
            }
        }
    }

    /**
     * Replaces any recorded length for the key, so diskSize counts each file once. Putting a
     * 300-byte entry over a 200-byte one raises diskSize by 100.
     */
    private void putDiskEntry(String key, long length) {
        Long previous = diskEntries.put(key, length);
        if (previous != null) {
            diskSize -= previous;
        }
        diskSize += length;
    }

    /**
     * Blocks while the disk cache is being opened. Returns false when it could not be opened.
     */
    private boolean waitForDiskCache() {
        // Must be called while holding diskCacheLock, or Object.wait throws
        // IllegalMonitorStateException. The loop also absorbs spurious wakeups.
        while (diskCacheStarting) {
            try {
                diskCacheLock.wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the caller treats the disk cache as
                // unavailable for this call.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return diskCacheDir != null;
    }

    @Nullable
    public BitmapDrawable getFromMemoryCache(Object key) {
        // get marks the entry as most recently used.
        MemoryEntry entry = memoryCache.get(key);
        return entry != null ? entry.drawable : null;
    }

    /**
     * An existing entry for the key is kept, so the new drawable is not added over it; remove the
     * key first to replace it.
     */
    public void addToMemoryCache(Object key, BitmapDrawable drawable, @Nullable Date expiredDate) {
        if (key == null || drawable == null || drawable.getBitmap() == null) {
            return;
        }
        // get also promotes an existing entry, so an add that is turned away still refreshes it.
        if (memoryCache.get(key) == null) {
            // Marks the drawable cached before it enters, matching the false that
            // onRemovedFromMemory sets when it leaves.
            if (drawable instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) drawable).setIsCached(true);
            }
            memoryCache.put(key, new MemoryEntry(drawable, expiredDate));
        }
    }

    public void removeFromMemoryCache(Object key) {
        memoryCache.remove(key);
    }

    /**
     * Expiry date stored with the memory entry; null when there is no entry or it has no date.
     */
    @Nullable
    public Date getExpiredDate(String key) {
        // get promotes the entry, so asking for the date counts as a use.
        MemoryEntry entry = memoryCache.get(key);
        return entry != null ? entry.getExpiredDate() : null;
    }

    public void clearMemoryCache() {
        // evictAll reports every entry through entryRemoved, so all mutable bitmaps land in the
        // reuse pool.
        memoryCache.evictAll();
    }

    /**
     * Bytes the memory cache currently holds.
     */
    public long getSize() {
        return memoryCache.size();
    }

    /**
     * Memory cache limit in bytes.
     */
    public int getMemoryCacheMaxSize() {
        return memoryCache.maxSize();
    }

    private void onRemovedFromMemory(BitmapDrawable drawable) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            // The drawable manages its own bitmap, which may still be on screen.
            ((RecyclingBitmapDrawable) drawable).setIsCached(false);
        } else if (drawable.getBitmap() != null && drawable.getBitmap().isMutable()) {
            reusableBitmaps.add(new SoftReference<>(drawable.getBitmap()));
        }
    }

    /**
     * Looks for an evicted bitmap large enough to decode the image described by the options into.
     * A found bitmap leaves the pool.
     */
    @Nullable
    public Bitmap findReusableBitmap(BitmapFactory.Options options) {
        // Collections.synchronizedSet requires manual locking on the set while iterating;
        // otherwise a concurrent add from entryRemoved could throw
        // ConcurrentModificationException.
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap item = iterator.next().get();
                // Cleared references and immutable or recycled bitmaps are dropped during the
                // scan, so the pool shrinks as it is searched.
                if (item != null && item.isMutable() && !item.isRecycled()) {
                    // First fit, not best fit: a much larger bitmap may be returned for a small
                    // image.
                    if (canUseForInBitmap(item, options)) {
                        iterator.remove();
                        return item;
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return null;
    }

    /**
     * The sampled image must fit into the bitmap's allocation. For example 400x300 with sample size
     * 2 needs 200 * 300 / 2 * 4 = 120000 bytes in ARGB_8888.
     */
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        // An inSampleSize of zero or less is treated as 1. The division truncates, so a width of
        // 401 with sample size 2 gives 200.
        int sampleSize = Math.max(1, options.inSampleSize);
        int width = options.outWidth / sampleSize;
        int height = options.outHeight / sampleSize;
        // Bytes per pixel come from the candidate's config, not from options.inPreferredConfig.
        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Any other config, including a null from getConfig, counts 4 bytes, the largest of the
        // listed ones.
        return 4;
    }

    /**
     * Reads the file stored for the key. Returns null when there is none. When the bitmap cannot be
     * decoded for lack of memory the result is marked invalid.
     */
    @Nullable
    public CheckedBitmapAndFile getBitmapFromDiskCache(String key) throws DecodeBitmapFileMemoryError.HolderException {
        File file;
        // Only the bookkeeping runs under the lock. Decoding happens after the lock is released,
        // so a slow decode does not hold up other disk calls.
        synchronized (diskCacheLock) {
            if (!waitForDiskCache()) {
                return null;
            }
            file = new File(diskCacheDir, key);
            // get on the access-ordered map marks the key as most recently used, which moves it to
            // the back of the next trim.
            if (diskEntries.get(key) == null) {
                return null;
            }
            if (!file.exists()) {
                // The file went away behind the cache's back.
                removeDiskEntry(key);
                return null;
            }
            // Touching the file keeps modification times in LRU order, which loadDiskEntries
            // relies on for files missing from the index.
            file.setLastModified(System.currentTimeMillis());
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // A HolderException propagates to the caller; otherwise result.isSuccess() becomes the
            // valid flag.
            ImageResizer.BitmapDecodeResult result = ImageResizer.decodeSampledDescriptor(inputStream.getFD(), this);
            return new CheckedBitmapAndFile(result.getBitmap(), file, result.isSuccess());
        } catch (IOException e) {
            log.e("getBitmapFromDiskCache - " + e);
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    public boolean contains(String key) {
        // A memory hit answers without waiting for the disk cache and promotes the memory entry.
        // containsKey on the disk map does not change its order.
        if (memoryCache.get(key) != null) {
            return true;
        }
        synchronized (diskCacheLock) {
            return waitForDiskCache() && diskEntries.containsKey(key);
        }
    }

    /**
     * Stores the image under the key of the parameters. The source file, when there is one, is
     * copied as it is so the original encoding is kept; otherwise the bitmap is written as PNG. The
     * parameters then point at the cached file, and are saved when they carry an expiry date.
     */
    public void addToDiskCache(ImageParameters parameters, BitmapDrawable drawable, Context context, @Nullable File file) {
        File target;
        // Writing happens under the lock, so two adds to this cache for the same key cannot
        // interleave their bytes.
        synchronized (diskCacheLock) {
            if (!waitForDiskCache()) {
                return;
            }
            String key = parameters.getKey();
            target = new File(diskCacheDir, key);
            // A failed write may leave a partial file, so it is deleted. Any older entry for the
            // key is dropped too, since its file may have been overwritten.
            if (!writeFile(target, drawable, file)) {
                FileUtils.deleteQuietly(target);
                removeDiskEntry(key);
                return;
            }
            // The length is measured after writing, and putDiskEntry replaces any earlier length
            // for the key.
            putDiskEntry(key, target.length());
            trimDiskCache();
        }
        // Runs outside the lock and stores the absolute path of the cached file.
        parameters.setLocalPath(target.getAbsolutePath());
        if (parameters.getExpiredDate() != null) {
            ImageParametersTable.updateOrInsert(context, parameters);
        }
    }

    /**
     * Like addToDiskCache, but a file already stored under the key is deleted first.
     */
    public void replaceInDiskCache(ImageParameters parameters, BitmapDrawable drawable, Context context, @Nullable File file) {
        synchronized (diskCacheLock) {
            if (!waitForDiskCache()) {
                return;
            }
            // The lock is released afterwards, and addToDiskCache takes it again and waits on its
            // own.
            deleteDiskFile(parameters.getKey());
        }
        addToDiskCache(parameters, drawable, context, file);
    }

    private boolean writeFile(File target, BitmapDrawable drawable, @Nullable File source) {
        // A source that is missing, or that is the target itself, falls through to encoding the
        // bitmap.
        if (source != null && source.exists() && !source.equals(target)) {
            return FileUtils.copyFile(source, target);
        }
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // PNG is lossless, so the quality of 100 has no effect. A false return from compress
            // makes addToDiskCache remove the file.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            log.e("addToDiskCache - " + e);
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Removes the image of the parameters from memory and disk. The listener is not told, since
     * the caller drops the records itself.
     */
    public void removeFromCache(ImageParameters parameters) {
        String key = parameters.getKey();
        removeFromMemoryCache(key);
        synchronized (diskCacheLock) {
            if (waitForDiskCache()) {
                deleteDiskFile(key);
            }
        }
    }

    /**
     * Needs diskCacheDir to be set, so callers reach it only after waitForDiskCache has returned
     * true.
     */
    private void deleteDiskFile(String key) {
        removeDiskEntry(key);
        File file = new File(diskCacheDir, key);
        if (file.exists() && !file.delete()) {
            log.w("Unable to delete " + file);
        }
    }

    /**
     * A missing key leaves diskSize unchanged, so a second removal has no further effect.
     */
    private void removeDiskEntry(String key) {
        Long length = diskEntries.remove(key);
        if (length != null) {
            diskSize -= length;
        }
    }

    /**
     * Evicts least recently used files until the total length fits the limit; the file just added
     * is the most recently used, so it goes last.
     */
    private void trimDiskCache() {
        // Example: with a 10 MB limit and entries A (4 MB), B (5 MB) and a newly added C (3 MB),
        // the total is 12 MB. Evicting A brings it to 8 MB, and the loop stops with B and C kept.
        Iterator<Map.Entry<String, Long>> iterator = diskEntries.entrySet().iterator();
        while (diskSize > params.getDiskCacheSize() && iterator.hasNext()) {
            Map.Entry<String, Long> eldest = iterator.next();
            iterator.remove();
            diskSize -= eldest.getValue();
            File file = new File(diskCacheDir, eldest.getKey());
            // The entry is dropped even when the delete fails, but only files actually deleted are
            // logged and reported.
            if (file.delete()) {
                log.d("Evicted from disk cache " + file);
                if (onFileRemovedListener != null) {
                    onFileRemovedListener.onFileRemoved(file);
                }
            }
        }
    }

    /**
     * Total length of the files in the disk cache.
     */
    public long getDiskCacheSize() {
        // Reading under the lock makes a value written by another thread visible.
        synchronized (diskCacheLock) {
            return diskSize;
        }
    }

    /**
     * Writes the order of the disk entries, so it survives a restart.
     */
    public void flush() {
        // Keys are written eldest first in access order, so loadDiskEntries rebuilds the same LRU
        // order. FileWriter replaces the previous index. Files added after the last flush are
        // ordered by modification time on the next load.
        synchronized (diskCacheLock) {
            if (!waitForDiskCache()) {
                return;
            }
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(new File(diskCacheDir, INDEX_FILE_NAME)));
                for (String key : diskEntries.keySet()) {
                    writer.write(key);
                    writer.newLine();
                }
            } catch (IOException e) {
                log.e("flush - " + e);
            } finally {
                IOUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * Deletes every file of the disk cache; the listener is not told about them.
     */
    public void clearDiskCache() throws IOException {
        synchronized (diskCacheLock) {
            if (!waitForDiskCache()) {
                return;
            }
            // The listing includes the index file, so the index is deleted as well.
            File[] files = diskCacheDir.listFiles();
            diskEntries.clear();
            diskSize = 0;
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !file.delete()) {
                        // The first file that cannot be deleted stops the loop.
                        throw new IOException("Unable to delete " + file);
                    }
                }
            }
        }
    }

    /**
     * Empties both levels and drops the stored parameters of the cached files.
     */
    public void clearCache(Context context) {
        clearMemoryCache();
        try {
            // A failed disk clear is only logged; the stored records are still deleted below.
            clearDiskCache();
        } catch (IOException e) {
            log.e("clearCache - " + e);
        }
        // Uses the configured directory rather than diskCacheDir, so records are dropped even when
        // the disk cache never opened. The pattern matches any _data value that starts with that
        // directory path and a separator.
        File dir = params.getDiskCacheDir();
        ImageParametersTable.getProvider(context).deleteBySelection("_data LIKE ?",
                new String[] { dir.getAbsolutePath() + File.separator + "%" });
    }

    private static class MemoryEntry {
        final BitmapDrawable drawable;
        @Nullable
        private final Date expiredDate;

        MemoryEntry(BitmapDrawable drawable, @Nullable Date expiredDate) {
            this.drawable = drawable;
            // Date is mutable, so it is copied on the way in and on the way out; a caller changing
            // its Date afterwards cannot move the stored expiry.
            this.expiredDate = expiredDate != null ? new Date(expiredDate.getTime()) : null;
        }

        @Nullable
        Date getExpiredDate() {
            return expiredDate != null ? new Date(expiredDate.getTime()) : null;
        }

        int getByteCount() {
            Bitmap bitmap = drawable.getBitmap();
            // An entry counts at least one byte, so every entry takes room in the limit.
            return bitmap != null ? Math.max(1, bitmap.getAllocationByteCount()) : 1;
        }
    }

    /**
     * A decoded image and the file it came from; either may be null.
     */
    public static class BitmapAndFile {
        @Nullable
        private final Bitmap bitmap;
        @Nullable
        private final File file;

        public BitmapAndFile(@Nullable Bitmap bitmap, @Nullable File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        @Nullable
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Nullable
        public File getFile() {
            return file;
        }
    }

    /**
     * A disk cache read; invalid when the file could not be decoded, for example for lack of
     * memory.
     */
    public static class CheckedBitmapAndFile extends BitmapAndFile {
        private final boolean valid;

        public CheckedBitmapAndFile(@Nullable Bitmap bitmap, @Nullable File file, boolean valid) {
            super(bitmap, file);
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
