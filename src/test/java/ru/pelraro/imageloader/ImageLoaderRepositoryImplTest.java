package ru.pelraro.imageloader;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.AppTestRunner;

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
}
