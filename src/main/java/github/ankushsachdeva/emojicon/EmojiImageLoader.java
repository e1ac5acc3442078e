/*
 * Contract for loading emoji pictures: a drawable by URL, a load into an ImageView bounded by a
 * maximum size, and a cache lookup by id. Both drawable methods may return null.
 */
package github.ankushsachdeva.emojicon;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public interface EmojiImageLoader {
    /**
     * Lets loadIntoView report the dimensions found for an image; the callback itself may be null.
     */
    interface DimensionResolvedCallback {
        void onDimensionResolved(Point dimensions);
    }

    @Nullable BitmapDrawable loadDrawable(String url);
    void loadIntoView(int maxWidth, int maxHeight, String url, ImageView target, @Nullable DimensionResolvedCallback callback);
    @Nullable
    BitmapDrawable getCachedDrawable(String id);
}
