/*
 * Abstract contract for one kind of list row: its layout resource, holder creation, one-time
 * holder setup, unbind, and binding of normal or protected items. Each instance owns its own
 * DateCache, which subclasses reach through getDateCache.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public abstract class ItemViewType<H, T, V> {

    private final DateCache dateCache = new DateCache();

    protected DateCache getDateCache() {
        return dateCache;
    }

    @LayoutRes
    public abstract int getLayoutRes();

    public abstract H createHolder(ViewGroup v, T views);

    public abstract void initHolder(H h, View v);

    public abstract void unbindHolder(H h);

    public abstract void bindProtectedItem(View v, H h, V item, int position);

    public abstract void bindItem(View v, H h, V item, int position);

}
