/*
 * Refreshes the headers of one folder in the background. On access it picks a repository from the
 * data manager's factory according to a feature check and the thread settings, and asks it to load
 * headers for the folder. Both header changes and header errors end in the same notification to
 * the owner fragment's activity, which is told the folder was refreshed. The folder is held in a
 * final field set at construction.
 */
package ru.pelraro.logic.event;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.HeaderEventError;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.repository.MailEntityRepository;
import ru.pelraro.logic.repository.MailEntityRepositoryFactory;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.AccessFragment;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

public class RefreshFolderEvent extends FragmentAccessEvent<AccessFragment, DataManager.HeaderEventListener> {

    private static final long serialVersionUID = 5620501164534738590L;
    private final MailBoxFolder mFolder;

    public RefreshFolderEvent(AccessFragment owner, MailBoxFolder folder) {
        super(owner);
        mFolder = folder;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // getDataManagerOrThrow can throw AccessibilityException, so no load starts without a data
        // manager; the request is marked as background.
        getRepository(getDataManagerOrThrow()).loadHeaders(holder, mFolder.getId(), RequestInitiator.BACKGROUND, 0, this);
    }

    @NonNull
    private MailEntityRepository<Long, ?> getRepository(CommonDataManager dataManager) {
        MailEntityRepositoryFactory factory = dataManager.getEntityRepositoryFactory();
        // The feature check comes first: with it on, the entities-in-folder repository is used
        // whatever the thread settings are. Example: with the feature off, the threads setting on
        // and a folder that allows threads, the threads repository is chosen; if either thread
        // check fails, the messages repository is used.
        return isFeatureEnabled(dataManager) ? factory.createEntitiesInFolderRepository(true)
                : isThreadEnabledForFolder(mFolder.getId()) ?
                factory.createThreadsRepository() : factory.createMessagesRepository();
    }

    private boolean isFeatureEnabled(CommonDataManager dataManager) {
        // The feature is checked for the login the data manager currently holds, with the app
        // context in a single-element array.
        return dataManager.checkFeatureForLogin(dataManager.getCurrentLogin(), MailFeature.commonMailListFeature, new Context[]{getAppContext()});
    }

    private boolean isThreadEnabledForFolder(long folderId) {
        // Both the global setting and the folder must allow threads.
        return SettingsActivity.isThreadsEnabled(getAppContext()) && MailBoxFolder.isThreadEnabled(folderId);
    }

    @Override
    @NonNull
    protected DataManager.HeaderEventListener getCallHandler(@NonNull final AccessFragment fragment) {
        // One listener serves both outcomes, so the activity hears about the folder whether the
        // load changed the headers or failed.
        return new DataManager.HeaderEventListener() {
            @Override
            public void onHeaderChanged(long folderId) {
                notifyFolderChanged();
            }

            @Override
            public void onHeaderError(HeaderEventError error, boolean isPaused) {
                notifyFolderChanged();
            }

            private void notifyFolderChanged() {
                // Nothing is sent when the fragment has no access activity.
                AccessActivity accessActivity = fragment.getAccessActivity();
                if (accessActivity != null) {
                    accessActivity.notifyFolderRefreshed(mFolder);
                }
            }
        };
    }
}
