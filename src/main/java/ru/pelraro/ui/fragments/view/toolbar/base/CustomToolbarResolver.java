/*
 * Declares one getter that returns a CustomToolbar.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import ru.pelraro.ui.CustomToolbar;

public interface CustomToolbarResolver {

    CustomToolbar getCustomToolbar();

}
