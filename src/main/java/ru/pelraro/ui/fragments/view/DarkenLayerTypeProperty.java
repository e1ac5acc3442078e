/*
 * A Property named "darken" that lets animators set a view's brightness. get reads the last value
 * stored in a view tag, and set stores the new value and switches the view's layer between none
 * and a colour-scaling hardware layer.
 */
package ru.pelraro.ui.fragments.view;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Property;
import android.view.View;

import com.my.mail.R;

/**
 * Animates how bright a view is drawn: 1 draws it as it is, lower values darken it (0.4 keeps 40
 * percent of each colour). While darkened the view is drawn through a hardware layer whose paint
 * scales the colours; at 1 the layer is dropped.
 */
public class DarkenLayerTypeProperty extends Property<View, Float> {

    public DarkenLayerTypeProperty() {
        super(Float.class, "darken");
    }

    @Override
    public Float get(View view) {
        // The value lives in a view tag under its own id; a view that was never set reads as 1,
        // drawn as it is.
        Object value = view.getTag(R.id.darken_layer_value);
        return value instanceof Float ? (Float) value : 1f;
    }

    @Override
    public void set(View view, Float value) {
        view.setTag(R.id.darken_layer_value, value);
        if (value >= 1f) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        // Scales red, green and blue by the value and leaves alpha unchanged: at 0.4 a channel of
        // 200 becomes 80.
        matrix.setScale(value, value, value, 1f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
