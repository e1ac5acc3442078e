/*
 * Plain mail row type. It adds nothing to MailViewType's binding, and only supplies the
 * mail_list_item layout and a MailHeaderViewHolder built with the two item click listeners.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

public class SimpleViewType<T extends MailItemViewHolderViews, V extends MailItem<?>> extends MailViewType<T, V, MailHeaderViewHolder<T, V>> {

	/**
	 * Passed to each holder in createHolder; these are separate from the view listeners that
	 * MailViewType attaches to the selection area.
	 */
	private final ItemClickListener<? extends MailHeaderViewHolder> clickListener4;
	private final ItemClickListener<? extends MailHeaderViewHolder> longClickListener4;

	public SimpleViewType(Context context, MailListStateProvider<V> stateProvider, OnClickListener clickListener, OnLongClickListener longClickListener,
						  ItemClickListener<? extends MailHeaderViewHolder> clickListener4, ItemClickListener<? extends MailHeaderViewHolder> longClickListener4) {
		super(context, stateProvider, clickListener, longClickListener);
		this.clickListener4 = clickListener4;
		this.longClickListener4 = longClickListener4;
	}

	@Override
	public MailHeaderViewHolder<T, V> createHolder(ViewGroup parent, T views) {
		return new MailHeaderViewHolder<>(parent, views, clickListener4, longClickListener4);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.mail_list_item;
	}
}
