package ru.pelraro.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.AppTestRunner;
import ru.pelraro.util.bitmapfun.upgrade.CacheSizeInfoImpl;

@RunWith(AppTestRunner.class)
public class ImageLoaderRepositoryImplTest {

    /** A sender with neither address nor name has no avatar to load: the shared mail loader shows its placeholder. */
    @Test
    public void theSharedMailLoaderShowsItsPlaceholderForASenderWithoutAddress() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView avatar = new ImageView(app);
        new ImageLoaderRepositoryImpl(app).getMailImageLoader().displayImage(avatar, null, null, app);
        assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }

    /** A picked image is read twice, for its bounds and for its pixels; both streams are closed. */
    @Test
    public void loadingAPickedImageClosesBothStreamsItOpens() {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicInteger closed = new AtomicInteger();
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[16]) {
            @Override
            public void close() {
                closed.incrementAndGet();
            }
        });
        final ImageDownloader[] downloader = new ImageDownloader[1];
        new MailImageLoader(app, "t", 0, 1, null, null, new CacheSizeInfoImpl(app)) {
            @Override
            public void loadImageInto(ImageParameters data, BitmapDownloadedCallback callback, int w, int h, ImageDownloader d, Context c) {
                downloader[0] = d;
            }
        }.loadBitmapByUrl(uri.toString(), null, 10, 10, app);
        downloader[0].downloadToStream(new ImageParameters(uri.toString()), app, 10, 10);
        assertEquals(2, closed.get());
    }
}
