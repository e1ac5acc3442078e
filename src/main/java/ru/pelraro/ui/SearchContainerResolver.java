/*
 * Supplies the view group that holds search content.
 */
package ru.pelraro.ui;

import android.view.ViewGroup;

public interface SearchContainerResolver {

    ViewGroup getSearchContainer();

}
