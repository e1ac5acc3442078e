/*
 * Backs the mail list's filter spinner. The filters are built once in the constructor from the
 * configuration creator, and the attachments filter is dropped unless that feature is enabled.
 * selectedIndex picks the current filter, and changing it redraws the spinner and logs an
 * analytics event. The closed view is rendered for the current folder, and getMaxWidth measures
 * drop-down rows so the popup can be sized to the widest one.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.filter.ConfigFilterConfigurationFactory;
import ru.pelraro.ui.fragments.mailbox.filter.Filter;
import ru.pelraro.ui.fragments.mailbox.filter.FilterUtils;
import ru.pelraro.ui.fragments.mailbox.filter.FiltersCreator;
import ru.pelraro.ui.fragments.mailbox.filter.FiltersCreatorImpl;
import ru.pelraro.ui.fragments.mailbox.filter.configuration.FilterConfigurationCreator;
import ru.pelraro.utils.Locator;

public class MailListFiltersAdapter extends BaseAdapter implements SpinnerAdapter {

	private final List<Filter> filters;
	/**
	 * Starts at the first kept filter. It must stay within 0 to getCount()-1, because
	 * getCurrentFilter indexes the list directly.
	 */
	private int selectedIndex = 0;
	private final Context context;
	private MailBoxFolder folder;
	private final LayoutInflater inflater;
	private final FiltersCreator filtersCreator;

	/**
	 * context must be assigned first, because createConfigurationCreator and createFilterList both
	 * read it. The filter list never changes after this.
	 */
	public MailListFiltersAdapter(Context context, MailBoxFolder folder) {
		this.context = context;
		filtersCreator = new FiltersCreatorImpl(createConfigurationCreator());
		inflater = LayoutInflater.from(context);
		this.folder = folder;
		filters = createFilterList();
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return getFilter(position);
	}

	/**
	 * The list is fixed after construction, so positions work as stable ids.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public Filter getFilter(int position) {
		return filters.get(position);
	}

	/**
	 * convertView is ignored; the filter builds a fresh view each time, using the current folder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return filters.get(position).getView(context, inflater, parent, folder);
	}

	/**
	 * The row is marked selected by equals against the current filter, not by comparing index.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		Filter filter = getFilter(position);
		boolean selected = filter.equals(getCurrentFilter());
		return filter.getDropDownView(inflater, selected, convertView, parent);
	}

	/**
	 * Setting the same index does nothing: no redraw and no analytics event.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if (this.selectedIndex != selectedIndex) {
			this.selectedIndex = selectedIndex;
			logFilterSelected();
		}
	}

	/**
	 * Redraws first so drop-down rows show the new selection, then logs a "MessageList_Action"
	 * event. LinkedHashMap keeps the Action key before the Filter key. Nothing is logged for a
	 * DummyContext.
	 */
	@Analytics
	private void logFilterSelected() {
		notifyDataSetChanged();
		Context context = getContext();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf("SelectFilter"));
		map.put("Filter", String.valueOf(getCurrentFilter()));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("MessageList_Action", map);
		}
	}

	public Context getContext() {
		return context;
	}

	@Keep
	public Filter getCurrentFilter() {
		return filters.get(selectedIndex);
	}

	public MailBoxFolder getFolder() {
		return folder;
	}

	/**
	 * Redraws so the closed view is rebuilt for the new folder.
	 */
	public void setFolder(MailBoxFolder folder) {
		this.folder = folder;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the widest width among all filters in both normal and selected look; an empty list
	 * gives 0. For example, widths 120/130 and 150/140 give 150.
	 */
	public int getMaxWidth() {
		int width = 0;
		for (Filter filter : filters) {
			int normalFilterWidth = measureFilter(filter, false);
			int widestNormal = Math.max(width, normalFilterWidth);
			int selectedFilterWidth = measureFilter(filter, true);
			int widestSelected = Math.max(widestNormal, selectedFilterWidth);
			width = widestSelected;
		}
		return width;
	}

	/**
	 * Inflates a new parentless drop-down view and measures it with UNSPECIFIED in both directions
	 * to get its natural size. Layout params are set because the view has no parent to supply
	 * them.
	 */
	public int measureFilter(Filter filter, boolean selectedItem) {
		boolean isSelected = selectedItem;
		View view = filter.getDropDownView(inflater, isSelected, null, null);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		view.measure(widthMeasureSpec, widthMeasureSpec);
		return view.getMeasuredWidth();
	}

	/**
	 * Keeps the creator's order and skips the attachments filter unless the feature flag is on.
	 */
	private List<Filter> createFilterList() {
		final boolean advancedEnabled = isAdvancedFilterEnabled();
		final List<Filter> list = new ArrayList<Filter>();
		for (Filter filter : filtersCreator.createFilters()) {
			if (FilterUtils.isWithAttachments(filter) && !advancedEnabled) {
				continue;
			}
			list.add(filter);
		}
		return list;
	}

	private boolean isAdvancedFilterEnabled(){
		final CommonDataManager commonDataManager = Locator.from(context).locate(CommonDataManager.class);
		return commonDataManager.isFeatureEnabled(MailFeature.ATTACHMENTS_FILTER);
	}

	private FilterConfigurationCreator createConfigurationCreator() {
		return new ConfigFilterConfigurationFactory(
				context.getApplicationContext()
		).createCreator();
	}
}
