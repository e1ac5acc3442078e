/*
 * Loads a mail thread's representation and a message count, and hands both to a listener through a
 * callback, reloading whenever observed content changes. observe stores the callback, runs one
 * load at once, then registers with the ObservableContent; release unregisters. Each load runs as
 * an accessibility action: a new repository delivers each thread model as onThread, then a single
 * onCount follows. The callback must be set by observe before any reload, because every delivery
 * goes through it.
 */
package ru.pelraro.logic.usecase;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.ThreadModel;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.UseCaseAccessor;
import ru.pelraro.logic.repository.local.LoadRepresentationRepository;

public class LoadRepresentationUseCase extends AccessUseCase implements ContentObserver,
        UseCase<LoadRepresentationUseCase.Listener> {

    private final Long threadId;
    private final String folderId;
    private DataManager.Callback<Listener> callback;
    private final ObservableContent content;
    private final DataManager dataManager;

    public LoadRepresentationUseCase(DataManager dataManager,
                                     ObservableContent content,
                                     UseCaseAccessor accessor,
                                     Long threadId, String folderId) {
        super(accessor);
        this.dataManager = dataManager;
        this.content = content;
        this.threadId = threadId;
        this.folderId = folderId;
    }

    @Override
    public void observe(DataManager.Callback<Listener> callback) {
        // Set before reload, since loadRepresentation delivers every result through this field.
        this.callback = callback;
        reload();
        content.observe(this);
    }

    @Override
    public void release() {
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        // Declares four content types: the thread representation as dir and item, the folder, and
        // the meta threads.
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads"
        };
    }

    @Override
    public void onContentChanged() {
        reload();
    }

    private void reload() {
        // Any AccessibilityException thrown by the repository calls leaves access and goes to
        // runAccessibilityAction.
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                loadRepresentation(holder);
            }
        });
    }

    private void loadRepresentation(AccessCallBackHolder holder)
            throws AccessibilityException {
        // A fresh repository is created for every load.
        LoadRepresentationRepository repository = dataManager.getEntityRepositoryFactory().createLoadRepresentationRepository();
        repository.loadRepresentations(holder, threadId, folderId, new LoadRepresentationRepository.Listener() {
            @Override
            public void onModelLoaded(@NotNull final ThreadModel model) {
                // Each model is wrapped in a Call, so the callback decides when and how the
                // listener receives it.
                callback.handle(new DataManager.Call<Listener>() {
                    @Override
                    public void deliver(Listener listener) {
                        listener.onThread(model);
                    }
                });
            }
        });

        // Runs only after loadRepresentations returns, so onCount follows every onThread from the
        // same load; the count is taken for folderId alone, without threadId.
        final int count = repository.loadMessagesInThread(holder, folderId);
        callback.handle(new DataManager.Call<Listener>() {
            @Override
            public void deliver(Listener listener) {
                listener.onCount(count);
            }
        });
    }

    /**
     * Receives onThread once per loaded model and one onCount per load.
     */
    public interface Listener {
        void onCount(int count);
        void onThread(ThreadModel model);
    }
}
