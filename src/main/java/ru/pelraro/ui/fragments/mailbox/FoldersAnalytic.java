/*
 * Sends analytics events for the folder list and its drawer: clearing bin or spam, viewing the
 * list, clicking the drawer header, and expanding or opening the drawer. Each method builds an
 * ordered map of string parameters and logs it through AnalyticsLogger using the application
 * context. Nothing is logged when that context is a DummyContext. Parameter values come from the
 * collaborators passed to the constructor: banner count from the adapter, folder count from the
 * section view, current folder name from the data manager, and the ad flag from settings plus a
 * resource boolean.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import androidx.annotation.Keep;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.folder.FolderSectionView;
import ru.pelraro.ui.fragments.adapter.MyTargetSectionsAdapter;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

public class FoldersAnalytic {

	private final Context context;

	private final MyTargetSectionsAdapter adapter;

	private final FolderSectionView sectionView;

	private final DataManager dataManager;

	private final AccessibilityErrorDelegate errorDelegate;

	public FoldersAnalytic(Context context, MyTargetSectionsAdapter adapter,
						   FolderSectionView sectionView, CommonDataManager dataManager,
						   AccessibilityErrorDelegate errorDelegate) {
		this.context = context;
		this.adapter = adapter;
		this.sectionView = sectionView;
		this.dataManager = dataManager;
		this.errorDelegate = errorDelegate;
	}

	@Analytics
	public void trackClearBin() {
		Context context = getAppContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("ClearBin"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
                    .logEvent("FolderList_Action", params);
		}
	}

	@Analytics
	public void trackClearSpam() {
		Context context = getAppContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("ClearSpam"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
                    .logEvent("FolderList_Action", params);
		}
	}

	/**
	 * String.valueOf turns a null folder name into "null", and the ad flag and banner count into
	 * their text forms.
	 */
	@Analytics
	public void trackFolderView() {
		Context context = getAppContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("adEnabled", String.valueOf(isAdvertisingEnabled()));
		params.put("CurrentFolder", String.valueOf(getCurrentFolderName()));
		params.put("adQty", String.valueOf(getBannersCount()));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
                    .logEvent("FolderList_View", params);
		}
	}

	@Analytics
	public void trackDrawerHeaderClick() {
		Context context = getAppContext();
		Map<String, String> parameters = new LinkedHashMap<>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
		        .logEvent("Folders_Drawer_Header_Click_Action", parameters);
		}
	}

	/**
	 * Reads the folder count at call time and hands it to the annotated sender.
	 */
	public void onFoldersExpanded() {
		sendExpandedEvent(getFoldersCount());
	}

	public void onFoldersOpened() {
		sendOpenedEvent(getFoldersCount());
	}

	@Analytics
	private void sendExpandedEvent(@Analytics.Param Integer foldersCount) {
		Context context = getAppContext();
		Map<String, String> parameters = new LinkedHashMap<>();
		parameters.put("bannersCount", String.valueOf(getBannersCount()));
		FoldersCountEvaluator evaluator = new FoldersCountEvaluator();
		// The count goes through FoldersCountEvaluator, so 42 gives "42" and 150 gives "99+".
		// isCountHidden always returns false, so only a DummyContext stops the event.
		parameters.put("foldersCount", String.valueOf(evaluator.evaluate(foldersCount)));
		boolean hiddenCount = evaluator.isCountHidden();
		if (!(context instanceof DummyContext) && !hiddenCount) {
			AnalyticsLogger.getEventLogger(context)
                    .logEvent("Folders_Drawer_Expanded_View", parameters);
		}
	}

	@Analytics
	private void sendOpenedEvent(@Analytics.Param Integer foldersCount) {
		Context context = getAppContext();
		Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("bannersCount", String.valueOf(getBannersCount()));
        FoldersCountEvaluator evaluator = new FoldersCountEvaluator();
        parameters.put("foldersCount", String.valueOf(evaluator.evaluate(foldersCount)));
        boolean hiddenCount = evaluator.isCountHidden();
		if (!(context instanceof DummyContext) && !hiddenCount) {
			AnalyticsLogger.getEventLogger(context)
                    .logEvent("Folders_Drawer_Opened_View", parameters);
		}
	}

	@Keep
	private String getCurrentFolderName() {
		AccessCallBackHolder accessCallBackHolder = new AccessCallBackHolder(errorDelegate, null);
		// Looks up the folder the user is in; a null result gives a null name, which is sent as
		// "null".
		MailBoxFolder folder	= dataManager.getFolderById(accessCallBackHolder, dataManager.getCurrentFolderId());
		if (folder != null) {
			return folder.getName();
		}
		return null;
	}

	@Keep
	private boolean isAdvertisingEnabled() {
		// Ads count as enabled only when both the user setting and the adman_enable resource are
		// true.
		return BaseSettingsActivity.isAdsEnabled(context) && context.getResources().getBoolean(R.bool.adman_enable);
	}

	@Keep
	private int getBannersCount() {
		// The adapter's item count is what gets reported as the number of banners.
		return adapter.getCount();
	}

	@Keep
	private Integer getFoldersCount() {
		return sectionView.getFolderCount();
	}

	/**
	 * Fetched on every call; the DummyContext check in each tracker is made against this
	 * application context.
	 */
	public Context getAppContext() {
		return context.getApplicationContext();
	}

	public static class FoldersCountEvaluator implements LogEvaluator<Integer> {

		// Counts of 100 and more are reported as "99+"
		@Override
		public String evaluate(Integer foldersCount) {
			// A null count throws NullPointerException here. 99 gives "99", and 100 gives "99+".
			if (foldersCount.intValue() < 100) {
				return String.valueOf(foldersCount);
			} else {
				return "99+";
			}
		}

		public boolean isCountHidden() {
			return false;
		}
	}
}
