/*
 * observe stores the callback, loads once and then registers with the content, and each change
 * notification loads again. A load asks DataManager for the header of the message whose id comes
 * from the HeaderInfo given at construction. The answer reaches the nested HeaderCallback, which
 * turns the loaded MailMessage into a new HeaderInfo and hands it to deliver for the listener.
 */
package ru.pelraro.logic.usecase;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.UseCaseAccessor;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;

/**
 * Keeps the header of an opened message up to date: its stored header is read when the use case
 * starts and again on every change of the stored messages. A message no longer stored reports
 * nothing.
 */
public class LoadHeaderInfoUseCase extends AccessUseCase implements ContentObserver, UseCase<LoadHeaderInfoUseCase.Listener> {

    private final DataManager dataManager;
    private final ObservableContent content;
    /**
     * Used only for its message id; what the listener receives is always a HeaderInfo built anew
     * from the loaded message, never this object.
     */
    private final HeaderInfo headerInfo;
    private DataManager.Callback<Listener> callback;

    public LoadHeaderInfoUseCase(DataManager dataManager, ObservableContent content, UseCaseAccessor accessor,
                                 HeaderInfo headerInfo) {
        super(accessor);
        this.dataManager = dataManager;
        this.content = content;
        this.headerInfo = headerInfo;
    }

    @Override
    public void observe(DataManager.Callback<Listener> callback) {
        this.callback = callback;
        // The callback is set just before this load because a successful load delivers through it.
        reload();
        content.observe(this);
    }

    @Override
    public void release() {
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        // Both the list and the single-item message types are watched, so either kind of message
        // change reloads the header.
        return new String[]{MailMessage.CONTENT_TYPE, MailMessage.CONTENT_ITEM_TYPE};
    }

    @Override
    public void onContentChanged() {
        reload();
    }

    private void reload() {
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                dataManager.loadMessageHeader(holder, headerInfo.getMailMessageId(), new HeaderCallback());
            }
        });
    }

    private void deliver(final HeaderInfo info) {
        callback.handle(new DataManager.Call<Listener>() {
            @Override
            public void deliver(Listener listener) {
                listener.onHeaderInfoLoaded(info);
            }
        });
    }

    /**
     * Bridges DataManager's callback style to this use case: it supplies the listener that
     * receives the load result and forwards only a success to deliver.
     */
    private class HeaderCallback implements DataManager.Callback<DataManager.GetMailMessageHeaderListener> {
        @Override
        public void handle(DataManager.Call<DataManager.GetMailMessageHeaderListener> call) {
            call.deliver(new DataManager.GetMailMessageHeaderListener() {
                @Override
                public void onMessageHeaderLoaded(MailMessage message) {
                    deliver(HeaderInfoBuilder.fromMessage(message));
                }

                @Override
                public void onMessageHeaderFailed() {
                }
            });
        }
    }

    public interface Listener {
        void onHeaderInfoLoaded(HeaderInfo headerInfo);
    }
}
