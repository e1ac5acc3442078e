package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

/**
 * Provides/prepares the content of a managed adapter item.
 *
 * @param <T> holder type, which allowed to manage
 */
public interface BannerContentProvider<T extends BannersAdapter.BannerHolder> {

    /**
     * Called with a holder of the registered type only.
     */
    void provide(@NonNull T viewHolder);

}
