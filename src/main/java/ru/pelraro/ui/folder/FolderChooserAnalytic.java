/*
 * Reports folder-chooser analytics events through AnalyticsLogger, and sends nothing while the
 * context is a DummyContext. A folder click is named through FoldersFragment.FolderEvaluator and
 * is dropped when the evaluator marks it filtered. A meta-folder view is reported at most once per
 * folder id within a tracking session. startTracking clears the set of seen ids, turns tracking on
 * and scans the adapter straight away. stopTracking only blocks later scans and keeps the set
 * until the next start.
 */
package ru.pelraro.ui.folder;

import android.content.Context;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.folder.presenter.FolderChooserPresenter;
import ru.pelraro.ui.fragments.adapter.folders.FoldersAdapter;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;

public class FolderChooserAnalytic implements FolderChooserPresenter.Analytics {
    private FoldersAdapter foldersAdapter;
    private Context context;
    // Meta folders already reported during the current tracking session
    private HashSet<Long> metaFolderIds = new HashSet<>();
    /**
     * While false, trackChooserOpened does nothing, so scans happen only between startTracking and
     * stopTracking.
     */
    private boolean trackingEnabled = false;

    public FolderChooserAnalytic(FoldersAdapter foldersAdapter, Context context) {
        this.foldersAdapter = foldersAdapter;
        this.context = context;
    }

    @Override
    @Analytics
    public void trackFolderSelected(@Analytics.Param Long folderId) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Folder_Click"));
        // The evaluator is asked for the name first and then whether that folder is filtered; a
        // filtered folder produces no event.
        FoldersFragment.FolderEvaluator folderEvaluator = new FoldersFragment.FolderEvaluator();
        String folderName = folderEvaluator.evaluate(folderId);
        boolean filtered = folderEvaluator.isFiltered();
        params.put("Folder_name", String.valueOf(folderName));
        if (!(context instanceof DummyContext) && !filtered) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("FolderList_Action", params);
        }
    }

    @Override
    public void trackChooserOpened() {
        if (foldersAdapter != null && trackingEnabled) {
            // Each adapter entry is checked. For example, if ids 5 and 7 are meta folders, two
            // events are logged; a second call in the same session logs none, because both ids are
            // already in the set.
            for (int i = 0; i < foldersAdapter.getCount(); i++) {
                long id = foldersAdapter.getEntry(i).getId();
                if (MailBoxFolder.isMetaFolder(id) && !metaFolderIds.contains(id)) {
                    logMetaThreadFolderView();
                    metaFolderIds.add(id);
                }
            }
        }
    }

    @Analytics
    private void logMetaThreadFolderView() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MetaThread_Folder_View", params);
        }
    }

    public void startTracking() {
        // Clearing first means every meta folder now in the adapter is reported again in the new
        // session.
        metaFolderIds.clear();
        trackingEnabled = true;
        trackChooserOpened();
    }

    public void stopTracking() {
        trackingEnabled = false;
    }

    @Override
    @Analytics
    public void trackMetaFolderSelected() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MetaThread_Folder_Click_Action", params);
        }
    }

    public Context getContext() {
        return context;
    }
}
