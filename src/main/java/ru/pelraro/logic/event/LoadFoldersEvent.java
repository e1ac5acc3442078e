/*
 * Loads mail folders for a folder chooser presenter. The use case comes from the data manager with
 * a false flag, and each loaded list is forwarded to the presenter's onFoldersLoaded.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.accessevent.EventOwner;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.eventcache.LoadFolderCache;
import ru.pelraro.logic.usecase.LoadFoldersUseCase;
import ru.pelraro.ui.folder.presenter.FolderChooserPresenter;

public class LoadFoldersEvent extends BasePresenterUseCaseEvent<FolderChooserPresenter, LoadFoldersUseCase.Listener, LoadFoldersUseCase> {
    private static final long serialVersionUID = 6782936204837316901L;

    public LoadFoldersEvent(EventOwner<FolderChooserPresenter> presenterEventOwner) {
        super(presenterEventOwner, new LoadFolderCache());
    }

    @Override
    protected LoadFoldersUseCase createUseCase(AccessCallBackHolder holder, DataManager dataManager) {
        // The flag is false here, while LoadRealFoldersEvent passes true to the same factory
        // method.
        return dataManager.createFoldersLoadUseCase(holder, false);
    }

    @Override
    protected LoadFoldersUseCase.Listener createListener(@NonNull FolderChooserPresenter presenter) {
        return new LoadFoldersUseCase.Listener() {
            @Override
            public void onFoldersLoaded(List<MailBoxFolder> folders) {
                presenter.onFoldersLoaded(folders);
            }
        };
    }

    @Override
    public boolean onCancelled() {
        // Returns true only when an owner exists and its listener reports isActive; with no owner
        // the result is false.
        EventOwner<FolderChooserPresenter> owner = getOwner();
        return owner != null && owner.getListener().isActive();
    }
}
