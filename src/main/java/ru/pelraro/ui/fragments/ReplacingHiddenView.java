/*
 * Contract with one method that replaces a hidden view according to a given variant.
 */
package ru.pelraro.ui.fragments;

import ru.pelraro.ui.fragments.view.toolbar.bottom.HiddenViewsIdProvider;

public interface ReplacingHiddenView {

	void replaceHiddenView(HiddenViewsIdProvider.ReplacingHiddenViewVariant variant);
}
