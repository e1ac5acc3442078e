/*
 * Mail row type with a snippet text view. It extends MailViewType as a raw type, so each
 * overridden hook casts the holder to SnippetHolder and the item to V, then forwards to a typed
 * method that runs the base binding first. The snippet is limited to one line when the plates
 * delegate can handle the mail. Otherwise it uses the line count read from the layout at holder
 * init, and protected items show a fixed notice instead.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

public class SnippetNotAvatarViewType<T extends MailItemViewHolderViews, V extends MailItem<?>> extends MailViewType {

	private final ItemClickListener<? extends MailHeaderViewHolder> clickListener5;
	private final ItemClickListener<? extends MailHeaderViewHolder> longClickListener5;
	/**
	 * Max lines of the snippet view as inflated, read in bindSnippetHolder. It stays 0 until a
	 * holder is initialized, and it is one value for the whole view type, so each initialized
	 * holder overwrites it.
	 */
	private int maxLines = 0;

	public SnippetNotAvatarViewType(Context context, MailListStateProvider<V> stateProvider, OnClickListener clickListener, OnLongClickListener longClickListener,
									ItemClickListener<? extends MailHeaderViewHolder> clickListener5, ItemClickListener<? extends MailHeaderViewHolder> longClickListener5) {
		super(context, stateProvider, clickListener, longClickListener);
		this.clickListener5 = clickListener5;
		this.longClickListener5 = longClickListener5;
	}

	@Override
	public void initHolder(MailHeaderViewHolder holder, View view) {
		// Works only for holders built by this type's createHolder; any other holder fails the
		// cast to SnippetHolder.
		bindSnippetHolder((SnippetHolder) holder, view);
	}

	public void bindSnippetHolder(SnippetHolder<T, V> holder, View view) {
		super.initHolder(holder, view);
		holder.snippetView = (TextView) view.findViewById(R.id.snippet);
		// The line count is read before any bind changes it, so it reflects the layout's own
		// setting.
		maxLines = holder.snippetView.getMaxLines();
	}

	@Override
	public void bindItem(View view, MailHeaderViewHolder holder, MailItem item, int position) {
		bindSnippet(view, (SnippetHolder) holder, (V) item, position);
	}

	public void bindSnippet(View view, SnippetHolder<T, V> holder, V item, int position) {
		super.bindItem(view, holder, item, position);
		// A mail the plates delegate handles gets a single-line snippet. Any other mail gets the
		// saved line count back, because a recycled holder may still be in single-line mode.
		if (canShowPlate(item)) {
			setSingleLineMode(holder);
		} else {
			setMultiLineMode(holder);
		}
		String snippet = item.getSnippet();
		// The snippet text is set only when it differs from what the view already shows.
		if (!holder.snippetView.getText().equals(snippet)) {
			holder.snippetView.setText(item.getSnippet());
		}
	}

	@Override
	public void bindProtectedItem(View view, MailHeaderViewHolder holder, MailItem item, int position) {
		bindProtectedSnippet(view, (SnippetHolder) holder, (V) item, position);
	}

	public void bindProtectedSnippet(View view, SnippetHolder<T, V> holder, V item, int position) {
		super.bindProtectedItem(view, holder, item, position);
		// Multi-line mode is restored because this holder may last have shown a mail with a plate
		// in single-line mode.
		setMultiLineMode(holder);
		holder.snippetView.setText(getContext().getString(R.string.message_in_protected_folder));
	}

	@Override
	public Object createHolder(ViewGroup parent, Object views) {
		return createHolder(parent, (T) (MailItemViewHolderViews) views);
	}

	public SnippetHolder<T, V> createHolder(ViewGroup parent, T views) {
		// Each holder gets the two item click listeners passed to the constructor.
		return new SnippetHolder<>(parent, views, clickListener5, longClickListener5);
	}

	private void setSingleLineMode(SnippetHolder<T, V> holder) {
		holder.snippetView.setSingleLine(true);
	}

	private void setMultiLineMode(SnippetHolder<T, V> holder) {
		holder.snippetView.setSingleLine(false);
		// setLines fixes the snippet at exactly maxLines lines, the count read from the layout.
		holder.snippetView.setLines(maxLines);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.mail_list_item_snippets;
	}
}
