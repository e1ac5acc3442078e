/*
 * Caches the most recent folder list delivered by the folder loading use case. wrapListener
 * returns a listener that passes each loaded list through one CacheField. onFoldersLoaded reaches
 * the original listener only when the list differs from the cached one. notifyListener replays the
 * cached list to any listener, and clear forgets it so the next list is forwarded.
 */
package ru.pelraro.logic.eventcache;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.eventcache.descriptor.FolderDescriptor;
import ru.pelraro.logic.eventcache.descriptor.ListFieldDescriptor;
import ru.pelraro.logic.usecase.LoadFoldersUseCase;
import ru.pelraro.util.log.Log;

public class LoadFolderCache implements EventDataCache<LoadFoldersUseCase.Listener> {

    /**
     * Lists are compared through a ListFieldDescriptor built on FolderDescriptor. Those
     * descriptors decide which folder lists count as equal and how the cached copy is made.
     */
    private final CacheField<List<MailBoxFolder>, LoadFoldersUseCase.Listener> folders = new CacheField<List<MailBoxFolder>, LoadFoldersUseCase.Listener>("folders", new ListFieldDescriptor<MailBoxFolder>(new FolderDescriptor()), new Updater<List<MailBoxFolder>, LoadFoldersUseCase.Listener>() {
        @Override
        public void update(LoadFoldersUseCase.Listener listener, List<MailBoxFolder> mailBoxFolders) {
            listener.onFoldersLoaded(mailBoxFolders);
        }
    });

    @Override
    public void notifyListener(Log log, LoadFoldersUseCase.Listener l) {
        notifyCached(log, l);
    }

    @Override
    public LoadFoldersUseCase.Listener wrapListener(final Log log, final LoadFoldersUseCase.Listener listener) {
        return createListener(log, listener);
    }

    public LoadFoldersUseCase.Listener createListener(final Log log, final LoadFoldersUseCase.Listener listener) {
        return new LoadFoldersUseCase.Listener() {
            @Override
            public void onFoldersLoaded(List<MailBoxFolder> list) {
                // An empty list is handled like any other list. If no list is cached yet, it is
                // always forwarded.
                folders.updateValue(log, listener, list);
            }
        };
    }

    public void notifyCached(Log log, LoadFoldersUseCase.Listener l) {
        folders.notifyCached(log, l);
    }

    @Override
    public void clear(Log log) {
        // After clearing, notifyCached replays nothing until another list has loaded.
        folders.clear(log);
    }
}
