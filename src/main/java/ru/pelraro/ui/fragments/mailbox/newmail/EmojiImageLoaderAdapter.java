/*
 * Adapts the emoji library's EmojiImageLoader to the app's stickers image loader, wrapping each
 * emoji URL in new ImageParameters. loadIntoView loads asynchronously into a view with a
 * placeholder, while loadDrawable and getCachedDrawable delegate to the loader's methods of the
 * same names.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.my.mail.R;

import github.ankushsachdeva.emojicon.EmojiImageLoader;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.StickersImageLoader;
import ru.pelraro.utils.Locator;

class EmojiImageLoaderAdapter implements EmojiImageLoader {
    private final StickersImageLoader stickersLoader;
    private final Context context;

    EmojiImageLoaderAdapter(Context context) {
        // The loader is located from the given context, but only its application context is kept,
        // so the adapter holds no reference to a shorter-lived context.
        stickersLoader = Locator.from(context).locate(ImageLoaderRepository.class).getStickersImageLoader();
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadIntoView(final int size, int widthToFit, String emojiUrl, ImageView destView, @Nullable final DimensionResolvedCallback dimensionResolvedCallback) {
         BaseBitmapDownloadedCallback callback = new BaseBitmapDownloadedCallback(destView) {
             @Override
             public void onBitmapLoaded(BitmapDrawableWrapper drawable) {
                // Dimensions are reported first, and only when a callback was given and the bitmap
                // carries dimensions; the base callback then handles the bitmap.
                if (dimensionResolvedCallback != null && drawable instanceof StickersImageLoader.BitmapWithDimensions) {
                    dimensionResolvedCallback.onDimensionResolved(((StickersImageLoader.BitmapWithDimensions) drawable).getDimensions());
                }
                 super.onBitmapLoaded(drawable);
             }
         };
        callback.setPlaceholderResId(R.drawable.avatar_placeholder);
        stickersLoader.load(new ImageParameters(emojiUrl), callback, size, widthToFit, this.context);
    }

    @Nullable
    @Override
    public BitmapDrawable loadDrawable(String emojiUrl) {
        return stickersLoader.loadDrawable(context, new ImageParameters(emojiUrl));
    }

    @Override
    public BitmapDrawable getCachedDrawable(String emojiUrl) {
        return stickersLoader.getCachedDrawable(new ImageParameters(emojiUrl));
    }
}
