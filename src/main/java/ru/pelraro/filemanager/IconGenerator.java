/*
 * Builds checkbox drawables sized to a view. createIcon renders two vector drawables into a
 * transparent bitmap of the given width and height, each anchored to the bottom-right corner and
 * inset by a padding dimension. createStateIcon layers a base background under a selector; the
 * selector shows a checked drawable topped with that bitmap when checked and an unchecked drawable
 * otherwise. Both methods return null when the width or height is not positive, which is the case
 * before the view's first layout.
 */
package ru.pelraro.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.filemanager.R;

public class IconGenerator {

    private final Context context;
    private final int width;
    private final int height;

    public IconGenerator(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public Drawable createIcon() {
        if ((width > 0) && (height > 0)) {
            final Resources resources = context.getResources();
            final Theme theme = context.getTheme();
            // VectorDrawableCompat.create returns null when a resource cannot be loaded, and each
            // vector is drawn only when it is non-null.
            VectorDrawableCompat vectorDrawableBase = VectorDrawableCompat.create(resources, R.drawable.ic_check_base, theme);
            VectorDrawableCompat vectorDrawableWatermark = VectorDrawableCompat.create(resources, R.drawable.ic_check_watermark, theme);
            // A fresh ARGB_8888 bitmap starts fully transparent, so only the two vectors appear
            // over the layers beneath it.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.check_icon_padding);
            if (vectorDrawableBase != null) {
                drawVector(vectorDrawableBase, padding, canvas);
            }
            if (vectorDrawableWatermark != null) {
                drawVector(vectorDrawableWatermark, padding, canvas);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } else {
            return null;
        }
    }

    public Drawable createStateIcon() {
        if ((width > 0) && (height > 0)) {
            Drawable base = ContextCompat.getDrawable(context, R.drawable.checkbox_background);
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[] {android.R.attr.state_checked}, createCheckedIcon());
            Drawable unchecked = ResourcesCompat.getDrawable(context.getResources(), R.drawable.checkbox_unchecked, context.getTheme());
            // The empty state set matches any state, so it must be added after the checked entry;
            // a StateListDrawable uses the first entry that matches.
            selector.addState(new int[]{}, unchecked);

            // Layer 0 is drawn first, so the base background sits under the checked and unchecked
            // states.
            Drawable[] layers = new Drawable[2];
            layers[0] = base;
            layers[1] = selector;
            return new LayerDrawable(layers);
        } else {
            return null;
        }
    }

    private Drawable createCheckedIcon() {
        Drawable checked = ResourcesCompat.getDrawable(context.getResources(), R.drawable.checkbox_checked, context.getTheme());
        Drawable[] layers = new Drawable[2];
        layers[0] = checked;
        // createIcon does not return null here, because createStateIcon has already checked that
        // width and height are positive.
        layers[1] = createIcon();
        return new LayerDrawable(layers);
    }

    // draws the vector in the bottom right corner, inset by the padding
    private void drawVector(VectorDrawableCompat vector, int padding, Canvas canvas) {
        // For example, with a 48 by 48 canvas, a 24-pixel vector and padding 4, the bounds are
        // left 20, top 20, right 44, bottom 44.
        vector.setBounds(width - vector.getIntrinsicWidth() - padding, height - vector.getIntrinsicHeight() - padding,
                         width - padding, height - padding);
        vector.draw(canvas);
    }
}
