/*
 * Base for endless adapters over a composite adapter. It adds no behavior and only fixes the type
 * parameters.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

public abstract class EndlessWrapperAdapter<T extends BaseMailMessagesAdapter<?, ?>> extends EndlessAdapter<AbstractCompositeAdapter<?>> {

    public EndlessWrapperAdapter(Context context, AbstractCompositeAdapter<?> wrapper) {
        super(context, wrapper);
    }
}
