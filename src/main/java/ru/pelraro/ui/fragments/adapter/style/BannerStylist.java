/*
 * Contract for applying one banner's look to a view holder of type T.
 */
package ru.pelraro.ui.fragments.adapter.style;

import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public interface BannerStylist<T extends BannersAdapter.BannerHolder> {
    void stylize(final T holder);
}
