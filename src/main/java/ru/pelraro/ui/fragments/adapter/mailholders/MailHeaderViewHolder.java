/*
 * Generic mail row holder carrying the bound item, the row's views bundle, selection and highlight
 * flags, and a text used as its string form. It serves as the View click and long-click listener
 * itself. It forwards both events to the ItemClickListeners given at construction, passing this
 * holder rather than the clicked view.
 */
package ru.pelraro.ui.fragments.adapter.mailholders;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

public class MailHeaderViewHolder<T extends MailItemViewHolderViews, V extends MailItem<?>> extends ItemViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public V item;
    public final T views;
    public boolean selected;
    public boolean highlighted;
    public String text;
    final ItemClickListener clickListener;
    final ItemClickListener longClickListener;

    public MailHeaderViewHolder(ViewGroup v, T views, ItemClickListener clickListener, ItemClickListener longClickListener) {
        super(v);
        this.views = views;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public T getViews() {
        return views;
    }

    @Override
    public String toString() {
        // Returns the text field, which stays null until a caller assigns it.
        return text;
    }

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(this);
    }

    @Override
    public boolean onLongClick(View v) {
        longClickListener.onItemClick(this);
        // Returning true marks the long press as consumed, so the view does not also deliver a
        // normal click afterwards.
        return true;
    }

    public V getItem() {
        return item;
    }
}
