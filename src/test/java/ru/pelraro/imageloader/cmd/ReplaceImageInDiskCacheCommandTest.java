package ru.pelraro.imageloader.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Date;

import ru.pelraro.AppTestRunner;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.ImageCache;
import ru.pelraro.imageloader.cache.ImageCacheParams;
import ru.pelraro.utils.Locator;

@RunWith(AppTestRunner.class)
public class ReplaceImageInDiskCacheCommandTest {

    private static ImageParameters avatar(Application app, int size) {
        String url = Locator.from(app).locate(AvatarUrlCreator.class).createUrl("bob@example.com", "Bob", size);
        ImageParameters parameters = new ImageParameters(url, "bob@example.com", "Bob", size, "alice@example.com");
        parameters.setExpiredDate(new Date(System.currentTimeMillis() + 60000));
        return parameters;
    }

    /** A refreshed avatar of a sender evicts the one stored for the same address and account and takes its place. */
    @Test
    public void aRefreshedAvatarReplacesTheStoredOneOfItsAddressAndAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = new ImageCache(new ImageCacheParams(Files.createTempDirectory("avatars").toFile(), 0.01f));
        cache.initDiskCache(app);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ImageParameters old = avatar(app, 40);
        cache.addToDiskCache(old, new BitmapDrawable(app.getResources(), bitmap), app, null);

        ImageParameters fresh = avatar(app, 80);
        new ReplaceImageInDiskCacheCommand(app, new ReplaceImageInDiskCacheCommand.Param(
                new BitmapDrawableWrapper(app.getResources(), bitmap, 0), fresh, null, cache))
                .execute(Locator.locate(app, RequestArbiter.class)).get();

        assertFalse(cache.contains(old.getKey()));
        assertTrue(cache.contains(fresh.getKey()));
        try (Cursor rows = ImageParametersTable.getProvider(app).query(null, "avatar_email=?", new String[] {"bob@example.com"}, null)) {
            assertEquals(1, rows.getCount());
        }
    }
}
