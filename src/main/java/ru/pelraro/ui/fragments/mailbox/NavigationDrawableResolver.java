/*
 * Supplies the Drawable to use as a navigation icon.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.drawable.Drawable;

public interface NavigationDrawableResolver {

    Drawable getNavigationIcon();
}
