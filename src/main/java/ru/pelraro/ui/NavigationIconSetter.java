/*
 * Lets a caller replace the navigation icon, possibly with null.
 */
package ru.pelraro.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface NavigationIconSetter {

    void setNavigationIcon(@Nullable Drawable d);

}
