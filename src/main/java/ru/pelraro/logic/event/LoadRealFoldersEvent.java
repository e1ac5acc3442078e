/*
 * Loads folders for a dialog fragment that implements Receiver. It asks for the folder use case
 * with a true flag and strips the all-mail folder from each list before the fragment's
 * onFoldersLoaded receives it.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ContextualMailBoxFolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.eventcache.LoadFolderCache;
import ru.pelraro.logic.usecase.LoadFoldersUseCase;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;

public class LoadRealFoldersEvent<T extends AbstractAccessDialogFragment & LoadRealFoldersEvent.Receiver> extends FragmentUseCaseEvent<T, LoadFoldersUseCase.Listener, LoadFoldersUseCase> {

    private static final long serialVersionUID = 4919152619948761596L;

    public LoadRealFoldersEvent(T object) {
        super(object, new LoadFolderCache());
    }

    @Override
    public void handle(DataManager.Call<LoadFoldersUseCase.Listener> call) {
        if(getOwner() != null) {
            // Same as the base handle, except that the owner is cast through Fragment back to T
            // before the listener is built.
            call.deliver(getCallHandler((T) (Fragment) getOwner()));
        }
    }

    @Override
    protected LoadFoldersUseCase createUseCase(AccessCallBackHolder holder, DataManager dataManager) {
        return dataManager.createFoldersLoadUseCase(holder, true);
    }

    @Override
    @NonNull
    protected LoadFoldersUseCase.Listener createListener(@NonNull T fragment) {
        return new LoadFoldersUseCase.Listener() {
            @Override
            public void onFoldersLoaded(List<MailBoxFolder> folders) {
                // The filter runs on every delivery, including ones the cache makes to a listener
                // created on reattach.
                folders = ContextualMailBoxFolder.foldersWithoutAllMail(folders);
                fragment.onFoldersLoaded(folders);
            }
        };
    }

    public interface Receiver {
        void onFoldersLoaded(List<MailBoxFolder> folders);
    }
}
