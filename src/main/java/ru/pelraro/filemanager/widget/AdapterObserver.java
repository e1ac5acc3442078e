/*
 * Forwards data-set change and invalidation callbacks to the AdapterWrapper in its adapter field,
 * which must be set before either callback fires.
 */
package ru.pelraro.filemanager.widget;

import android.database.DataSetObserver;

class AdapterObserver extends DataSetObserver {
    AdapterWrapper adapter;

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
