/*
 * Serves one listener through a DataManager callback. observe stores the callback, loads the
 * folders once and then registers for changes, and every later change notification runs the same
 * load again. Each load runs as an accessibility action, picks its folder query by
 * hasFolderMessageRows and hands the list to the listener wrapped in a DataManager.Call. release
 * only unregisters from the content; the stored callback stays in place.
 */
package ru.pelraro.logic.usecase;

import java.util.List;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.UseCaseAccessor;

/**
 * The folder list of the current account, read again on every change of the stored folders.
 * hasFolderMessageRows asks for the folders that hold messages themselves, the ones a message can
 * be moved to; without it every folder is listed.
 */
public class LoadFoldersUseCase extends AccessUseCase implements ContentObserver, UseCase<LoadFoldersUseCase.Listener> {

    private final DataManager dataManager;
    private final ObservableContent content;
    private final boolean hasFolderMessageRows;
    /**
     * Set by observe and read by every reload; it is null until observe runs, so no reload may
     * happen before that.
     */
    private DataManager.Callback<Listener> callback;

    public LoadFoldersUseCase(DataManager dataManager, ObservableContent content, UseCaseAccessor accessor,
                              boolean hasFolderMessageRows) {
        super(accessor);
        this.dataManager = dataManager;
        this.content = content;
        this.hasFolderMessageRows = hasFolderMessageRows;
    }

    @Override
    public void observe(DataManager.Callback<Listener> callback) {
        this.callback = callback;
        // The callback is stored before this first load because the load delivers through it;
        // registering only afterwards means the first list comes from this call, not from a change
        // notification.
        reload();
        content.observe(this);
    }

    @Override
    public void release() {
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        // Both the folder list type and the single-folder type are watched, so a change to one
        // folder reloads the whole list.
        return new String[]{MailBoxFolder.CONTENT_TYPE, MailBoxFolder.CONTENT_ITEM_TYPE};
    }

    @Override
    public void onContentChanged() {
        reload();
    }

    private void reload() {
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                final List<MailBoxFolder> folders = hasFolderMessageRows
                        ? dataManager.getFolders(holder)
                        : dataManager.getAllFolders(holder);
                callback.handle(new DataManager.Call<Listener>() {
                    @Override
                    public void deliver(Listener listener) {
                        // The list captured by this load is delivered as is, with no filtering at
                        // this level.
                        listener.onFoldersLoaded(folders);
                    }
                });
            }
        });
    }

    public interface Listener {
        void onFoldersLoaded(List<MailBoxFolder> folders);
    }
}
