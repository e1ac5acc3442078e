/*
 * A banner variant that pairs the image with a text view, both held weakly. The text is hidden
 * once a real bitmap arrives, and it is shown again, with the image cleared, when a placeholder is
 * requested.
 */
package ru.pelraro.imageloader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;

public class BigBannerImageDownloadedCallback extends BaseBitmapDownloadedCallback {
    private WeakReference<TextView> textViewRef;

    public BigBannerImageDownloadedCallback(ImageView imageView, TextView textView) {
        super(imageView);
        textViewRef = new WeakReference<>(textView);
    }

    @Override
    public void onBitmapLoaded(BitmapDrawableWrapper bitmap) {
        TextView textView = textViewRef.get();
        // When the bitmap is null the text stays as it is, and the superclass then shows the
        // placeholder resource if one was set.
        if (bitmap.getBitmap() != null && textView != null) {
            textView.setVisibility(View.GONE);
        }
        // Runs after the text update, so the parent's view handling is unchanged.
        super.onBitmapLoaded(bitmap);
    }

    @Override
    public void showPlaceholder() {
        TextView textView = textViewRef.get();
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }

        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // Clears the image instead of using placeholderResId, so only the text shows.
            imageView.setImageDrawable(null);
        }
    }
}
