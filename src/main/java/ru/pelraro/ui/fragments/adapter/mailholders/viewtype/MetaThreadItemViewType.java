/*
 * Binds meta thread rows by handing the thread to the holder and setting its selection from the
 * shared state provider by thread id; initHolder, bindProtectedItem and unbindHolder do nothing.
 * bindItem also updates a per-folder hash store, whose result decides whether sendViewEvent runs.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.BaseViewHolder;
import ru.pelraro.utils.datastructures.HashStorage;

/**
 * Meta thread rows do all their binding in bindItem and send a view analytics event when
 * a folder's thread changes.
 */
public abstract class MetaThreadItemViewType extends ItemViewType<BaseViewHolder, Object, MetaThread> {

	/**
	 * Maps folder id to the hashCode of the thread last bound for it; bindItem calls sendViewEvent
	 * only when putIfHasNotEqualHash returns true for that pair.
	 */
	private final HashStorage<Long> hashStorage = new HashStorage<>();
	private final MailListStateProvider<MailListItem<?>> stateProvider;
	private final Context context;

	public MetaThreadItemViewType(@NonNull Context context, @NonNull MailListStateProvider<MailListItem<?>> stateProvider) {
		this.stateProvider = stateProvider;
		this.context = context;
	}

	@Override
	public void initHolder(BaseViewHolder holder, View view) {
		//do nothing
	}

	@Override
	public void bindProtectedItem(View view, BaseViewHolder holder, MetaThread item, int position) {
		//do nothing
	}

	@Override
	public void bindItem(View view, BaseViewHolder holder, MetaThread item, int position) {
		holder.setMetaThread(item);
		holder.setSelected(stateProvider.isItemIdSelected(item.getId().toString()));
		if (hashStorage.putIfHasNotEqualHash(item.getFolderId(), item.hashCode())) {
			sendViewEvent();
		}
	}

	@Override
	public void unbindHolder(BaseViewHolder holder) {
		//do nothing
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Logs MetaThread_View with an empty parameter map, and skips logging when the context is a
	 * DummyContext.
	 */
	@Analytics
	private void sendViewEvent() {
		Context context = getContext();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("MetaThread_View", params);
		}
	}
}
