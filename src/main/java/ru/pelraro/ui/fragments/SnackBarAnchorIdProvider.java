package ru.pelraro.ui.fragments;

import androidx.annotation.IdRes;

/**
 * Gives the id of the view the screen's snackbars are anchored to.
 */
public interface SnackBarAnchorIdProvider {

    /**
     * @return the anchor view id, or -1 when snackbars take the default place
     */
    @IdRes
    int getCustomSnackbarParam();
}
