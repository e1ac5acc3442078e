/*
 * Receives finished thumbnail loads for grid image views. A decoded bitmap is shown with matrix
 * scaling and the thumbnail's orientation applied. When there is no bitmap, a centered placeholder
 * is shown, video or image depending on whether the thumbnail has playback data.
 */
package ru.pelraro.filemanager;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import ru.pelraro.filemanager.loaders.ThumbnailLoadCallback;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.widget.CropCenterAndRotateImageView;

public class ThumbnailCallback implements ThumbnailLoadCallback<CropCenterAndRotateImageView> {

    private BrokenResourceProvider resourceProvider;

    public ThumbnailCallback(BrokenResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    public void onThumbnailLoaded(@NonNull BitmapDrawable result, Thumbnail thumbnail, CropCenterAndRotateImageView imageView) {
        // The result itself is non-null, but it may wrap no bitmap, and that case falls back to a
        // placeholder.
        if (result.getBitmap() != null) {
            // MATRIX scaling leaves the image placement to the view's own matrix, and the
            // orientation is set before the drawable.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setOrientation(thumbnail.getOrientation());
            imageView.setImageDrawable(result);
        } else {
            setPlaceholder(imageView, thumbnail);
        }
    }

    private void setPlaceholder(CropCenterAndRotateImageView imageView, Thumbnail thumbnail) {
        // CENTER scaling shows the placeholder icon at its own size over the placeholder
        // background.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        if (thumbnail.getPlaybackData() != null) {
            imageView.setBackgroundDrawable(resourceProvider.getVideoBackground());
            imageView.setImageDrawable(resourceProvider.getVideoDrawable());
        } else {
            imageView.setBackgroundDrawable(resourceProvider.getImageBackground());
            imageView.setImageDrawable(resourceProvider.getImageDrawable());
        }

    }
}
