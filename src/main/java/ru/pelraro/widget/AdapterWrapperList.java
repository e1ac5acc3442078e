package ru.pelraro.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Delegates every query to the wrapped adapter and re-broadcasts its change notifications to this
 * adapter's own observers.
 */
public class AdapterWrapperList extends BaseAdapter {

	private ListAdapter wrappedAdapter = null;

	public AdapterWrapperList(ListAdapter adapter) {
		wrappedAdapter = adapter;
		// A null adapter throws here. createObserver runs inside this constructor, so an override
		// executes before subclass fields are set.
		adapter.registerDataSetObserver(createObserver());
	}

	protected DataSetObserver createObserver() {
		return new WrapperObserver();
	}

	@Override
	public Object getItem(int position) {
		return wrappedAdapter.getItem(position);
	}

	@Override
	public int getCount() {
		return wrappedAdapter.getCount();
	}

	@Override
	public int getViewTypeCount() {
		return wrappedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrappedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrappedAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrappedAdapter.getView(position, convertView, parent);
	}

	@Override
	public long getItemId(int position) {
		return wrappedAdapter.getItemId(position);
	}

	protected ListAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	/**
	 * Relays the wrapped adapter's events so views bound to the wrapper refresh.
	 */
	public class WrapperObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}

	}

}
