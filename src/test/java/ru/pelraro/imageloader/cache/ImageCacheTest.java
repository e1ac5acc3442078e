/*
 * Exercises ImageCache's memory and disk tiers and the library's AsyncTask under Robolectric. The
 * memory test sizes the limit from one 10×10 ARGB_8888 bitmap, so two fit and a third forces out
 * the least recently used, whose bitmap then appears once in findReusableBitmap. The disk test
 * caps the cache at 250 bytes and writes 100-byte source files. It follows evictions through the
 * OnFileRemovedListener, across a flush and a second ImageCache on the same directory. The last
 * test checks that a throwing doInBackground ends in onCancelled.
 */
package ru.pelraro.imageloader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.imageloader.AsyncTask;
import ru.pelraro.imageloader.ImageParameters;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageCacheTest {

    private Context context;
    /**
     * The images subdirectory of the app's cache dir; the disk test's second cache opens the same
     * directory to read back what the first stored.
     */
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "images");
    }

    private static BitmapDrawable drawable() {
        // At 4 bytes per pixel, each of these bitmaps is 400 bytes, the unit the memory limit is
        // sized in.
        return new BitmapDrawable(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    }

    /**
     * A memory cache limit that holds two of the test bitmaps but not three.
     */
    private ImageCache cacheForTwoBitmaps() {
        int bytes = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).getAllocationByteCount();
        // bytes × 2.5 over maxMemory: scaled back by maxMemory this is 1000 bytes for 400-byte
        // bitmaps, so two fit (800) and three do not (1200).
        float percent = (bytes * 2.5f) / Runtime.getRuntime().maxMemory();
        return new ImageCache(new ImageCacheParams(dir, percent));
    }

    @Test
    public void memoryCacheKeepsTheFirstEntryAndEvictsTheLeastRecentlyUsedIntoTheReusePool() {
        ImageCache cache = cacheForTwoBitmaps();
        BitmapDrawable a = drawable();
        BitmapDrawable b = drawable();
        Date expires = new Date(123456789L);
        cache.addToMemoryCache("a", a, expires);
        cache.addToMemoryCache("b", b, null);
        // A second add under an existing key keeps the first entry: "a" still returns the first
        // drawable and its expiry date.
        cache.addToMemoryCache("a", drawable(), null);
        // This read also makes "a" the most recently used entry, which decides the eviction below.
        assertSame(a, cache.getFromMemoryCache("a"));
        assertEquals(expires, cache.getExpiredDate("a"));

        // "a" was read last, so "b" is the one that goes when "c" does not fit.
        cache.addToMemoryCache("c", drawable(), null);
        assertNull(cache.getFromMemoryCache("b"));
        assertSame(a, cache.getFromMemoryCache("a"));
        assertNotNull(cache.getFromMemoryCache("c"));

        // Options for a 10×10 decode at sample size 1, the size of the evicted bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 10;
        options.outHeight = 10;
        options.inSampleSize = 1;
        assertSame(b.getBitmap(), cache.findReusableBitmap(options));
        // The pool is empty after one hand-out, so each evicted bitmap is given out once.
        assertNull(cache.findReusableBitmap(options));
    }

    private File source(String name, int length) throws IOException {
        File file = new File(context.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[length]);
        } finally {
            out.close();
        }
        return file;
    }

    @Test
    public void diskCacheStoresFilesEvictsTheLeastRecentlyUsedAndKeepsItsOrderAcrossRestarts() throws Exception {
        // The 0.01 only sets the memory limit; the 250-byte disk limit is what this test drives:
        // two 100-byte files fit (200), a third would make 300.
        ImageCacheParams params = new ImageCacheParams(dir, 0.01f);
        params.setDiskCacheSize(250);
        ImageCache cache = new ImageCache(params);
        final List<File> removed = new ArrayList<>();
        cache.setOnFileRemovedListener(new OnFileRemovedListener() {
            @Override
            public void onFileRemoved(File file) {
                removed.add(file);
            }
        });
        // Creates the directory; for the reopened cache below, the same call restores the stored
        // files and their order.
        cache.initDiskCache(context);
        assertTrue(dir.isDirectory());

        ImageParameters first = new ImageParameters("https://img.example/1.png");
        ImageParameters second = new ImageParameters("https://img.example/2.png");
        ImageParameters third = new ImageParameters("https://img.example/3.png");
        cache.addToDiskCache(first, drawable(), context, source("1", 100));
        cache.addToDiskCache(second, drawable(), context, source("2", 100));
        assertEquals(200, cache.getDiskCacheSize());
        // The file is named by the parameters' key and holds the source's bytes: 100, as written
        // by source("1", 100).
        assertEquals(100, new File(dir, first.getKey()).length());

        // Reading the first entry makes it more recent than the second, so the second is evicted
        // when the third arrives.
        ImageCache.CheckedBitmapAndFile read = cache.getBitmapFromDiskCache(first.getKey());
        assertEquals(new File(dir, first.getKey()), read.getFile());
        assertNull(cache.getBitmapFromDiskCache("unknown"));

        cache.addToDiskCache(third, drawable(), context, source("3", 100));
        // Still 200: the third added 100 and the evicted second took 100 away.
        assertEquals(200, cache.getDiskCacheSize());
        assertFalse(cache.contains(second.getKey()));
        assertFalse(new File(dir, second.getKey()).exists());
        assertEquals(1, removed.size());
        assertEquals(new File(dir, second.getKey()), removed.get(0));

        // Persists the cache state, so a new ImageCache on the same params sees the files and
        // their order.
        cache.flush();
        ImageCache reopened = new ImageCache(params);
        reopened.setOnFileRemovedListener(new OnFileRemovedListener() {
            @Override
            public void onFileRemoved(File file) {
                removed.add(file);
            }
        });
        reopened.initDiskCache(context);
        assertEquals(200, reopened.getDiskCacheSize());
        // The stored order puts the first file before the third, so it is the next to go.
        ImageParameters fourth = new ImageParameters("https://img.example/4.png");
        // At 200 bytes the fourth needs 100 freed; the first is older in the restored order, so it
        // goes and the listener gets its file as the second removal.
        reopened.addToDiskCache(fourth, drawable(), context, source("4", 100));
        assertFalse(reopened.contains(first.getKey()));
        assertTrue(reopened.contains(third.getKey()));
        assertEquals(new File(dir, first.getKey()), removed.get(1));

        // Explicit removal is not an eviction: the listener hears nothing.
        reopened.removeFromCache(third);
        assertFalse(new File(dir, third.getKey()).exists());
        // Size drops from 200 to 100, the removed file's length.
        assertEquals(100, reopened.getDiskCacheSize());
        assertEquals(2, removed.size());
    }

    /** A task whose background work throws ends as cancelled on the main thread; it does not crash its worker. */
    @Test
    public void failedTaskIsDeliveredAsCancelled() {
        final List<String> delivered = new ArrayList<>();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                throw new IllegalStateException("decoding failed");
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                delivered.add("done");
            }

            @Override
            protected void onCancelled() {
                delivered.add("cancelled");
            }
        }.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        // Exactly one callback, onCancelled; onPostExecute never ran with a missing result.
        assertEquals("cancelled", delivered.get(0));
    }
}
