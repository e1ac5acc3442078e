/*
 * Loads smart reply suggestions for one message id through the data manager and hands them to the
 * owning fragment, which implements the nested SmartReplyLoadListener. The event is passed as the
 * callback carrier, and only non-empty lists are forwarded.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;

class LoadSmartReplyEvent<T extends AbstractAccessFragment & LoadSmartReplyEvent.SmartReplyLoadListener> extends FragmentAccessEvent<T, DataManager.SmartReplyListener> {

    private static final long serialVersionUID = 4174572970421544716L;
    private final String mMessageId;

    protected LoadSmartReplyEvent(T owner, String messageId) {
        super(owner);
        mMessageId = messageId;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().loadSmartReplies(mMessageId, this);
    }

    @Override
    @NonNull
    protected DataManager.SmartReplyListener getCallHandler(@NonNull final T fragment) {
        return new DataManager.SmartReplyListener() {
            @Override
            public void onSmartRepliesLoaded(List<String> ownerReplies) {
                // An empty list is not forwarded, so the fragment only hears about actual
                // suggestions. isEmpty is called directly, so this listener expects a non-null
                // list.
                if (!ownerReplies.isEmpty()) {
                    fragment.onRepliesLoaded(ownerReplies);
                }
            }
        };
    }

    /**
     * Implemented by owner fragments to receive the loaded reply strings.
     */
    public interface SmartReplyLoadListener {
        void onRepliesLoaded(List<String> ownerReplies);
    }
}
