/*
 * Supplies an ExtendedAccessorComponent through a single getter.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

import ru.pelraro.accessevent.ExtendedAccessorComponent;

/**
 * Gives a data source the accessor component through which it loads its data.
 */
public interface AbstractDataSourceProvider {

    /**
     * Implementers must never return null, as the annotation requires.
     */
    @NonNull
    ExtendedAccessorComponent getAccessorComponent();
}
