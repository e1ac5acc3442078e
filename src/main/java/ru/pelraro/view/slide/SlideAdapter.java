/*
 * Lists the data a slide stack reads for each position: where the slide stops from the left edge,
 * its icon, and an optional background.
 */
package ru.pelraro.view.slide;

import android.graphics.drawable.Drawable;

/**
 * What SlideStackView asks of its adapter besides the pages: how far from the left edge a slide
 * stops, its icon, and the background drawn behind it (null for none).
 */
public interface SlideAdapter {

    int getSlideOffset(int position);

    Drawable getSlideIcon(int position);

    Drawable getBackground(int position);
}
