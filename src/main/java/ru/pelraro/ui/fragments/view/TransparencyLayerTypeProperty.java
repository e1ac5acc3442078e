/*
 * Keeps the animated value in a tag of the view, so get returns the last value set, or 1 for a
 * view never set; set turns that value into the alpha of a layer paint.
 */
package ru.pelraro.ui.fragments.view;

import android.graphics.Paint;
import android.util.Property;
import android.view.View;

import com.my.mail.R;

/**
 * Animates how opaque a view is drawn, from 1 (opaque) down. Unlike the view's alpha, the whole
 * view is drawn into a hardware layer first and that layer is drawn translucent, so overlapping
 * children do not show through each other. At 1 the layer is dropped.
 */
public class TransparencyLayerTypeProperty extends Property<View, Float> {

    public TransparencyLayerTypeProperty() {
        super(Float.class, "transparency");
    }

    @Override
    public Float get(View view) {
        Object value = view.getTag(R.id.transparency_layer_value);
        return value instanceof Float ? (Float) value : 1f;
    }

    @Override
    public void set(View view, Float value) {
        view.setTag(R.id.transparency_layer_value, value);
        if (value >= 1f) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        Paint paint = new Paint();
        // Alpha is the value times 255, rounded and kept from going below 0. For example, 0.5
        // gives 128, and any negative value gives 0.
        paint.setAlpha(Math.max(0, Math.round(value * 255)));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
