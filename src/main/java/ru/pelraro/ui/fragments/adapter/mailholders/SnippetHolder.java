/*
 * Extends MailHeaderViewHolder with a public snippetView slot for preview text and no avatar. The
 * field starts null and the constructor leaves it unset, so whatever sets up the holder assigns
 * it.
 */
package ru.pelraro.ui.fragments.adapter.mailholders;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

 public class SnippetHolder<T extends MailItemViewHolderViews, V extends MailItem<?>> extends MailHeaderViewHolder<T, V>{
    public TextView snippetView;

    public  SnippetHolder(ViewGroup v, T views, ItemClickListener clickListener, ItemClickListener longClickListener) {
        super(v, views, clickListener, longClickListener);
    }
}
