/*
 * An avatar holder with an added snippetView slot for preview text.
 * AvatarSnippetViewType.initHolder fills the slot from the layout, and its bind methods set the
 * slot's text and line mode.
 */
package ru.pelraro.ui.fragments.adapter.mailholders;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

public class SnippetAvatarHolder<T extends MailItemViewHolderViews, V extends MailItem<?>> extends AvatarHolder<T, V>{
    public TextView snippetView;

    public SnippetAvatarHolder(ViewGroup v, T views, ItemClickListener clickListener, ItemClickListener longClickListener) {
        super(v, views, clickListener, longClickListener);
    }
}
