/*
 * Drives a dialog that confirms a bulk edit on a set of selected mails and threads. loadData posts
 * two independent events, one for sender names and one for sender and message counts. When each
 * event is run, it calls CommonDataManager and routes the listener result back to the presenter,
 * which forwards it to the View. confirm posts an event that executes the EditOperation and closes
 * the dialog when it completes. If asked, confirm also applies a contact filter to the same ids.
 * The events keep the presenter as their owner and reach its data manager through getOwnerOrThrow.
 */
package ru.pelraro.ui.presentation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperation;
import ru.pelraro.ui.fragments.mailbox.AccessPresenter;
import ru.pelraro.ui.fragments.mailbox.AccessorComponent;
import ru.pelraro.ui.fragments.mailbox.PresenterAccessEvent;

public class OperationConfirmPresenterImpl implements AccessPresenter, OperationConfirmPresenter {
    private final CommonDataManager dataManager;
    private final View view;
    private final EditOperation operation;
    private final AccessorComponent accessorComponent;
    /**
     * Returned unchanged from getErrorDelegate and may be null.
     */
    @Nullable
    private final AccessibilityErrorDelegate errorDelegate;
    /**
     * Used for both the count request and the contact filter, so the counts shown and the filter
     * applied cover the same messages.
     */
    private final boolean newslettersOnly;

    public OperationConfirmPresenterImpl(CommonDataManager dataManager, View view,
                                         EditOperation operation, AccessorComponent accessorComponent,
                                         @Nullable AccessibilityErrorDelegate errorDelegate, boolean newsLettersOnly) {
        this.dataManager = dataManager;
        this.view = view;
        this.operation = operation;
        this.accessorComponent = accessorComponent;
        this.errorDelegate = errorDelegate;
        this.newslettersOnly = newsLettersOnly;
    }

    @Nullable
    @Override
    public AccessibilityErrorDelegate getErrorDelegate() {
        return errorDelegate;
    }

    @NonNull
    @Override
    public AccessorComponent getAccessorComponent() {
        return accessorComponent;
    }

    private CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public void loadData() {
        // The two loads are posted back to back, and neither waits for the other. Each result
        // reaches the view through its own listener, so a failure in one does not block the other.
        accessorComponent.postEvent(new GetSenderNamesEvent(this, operation.getEditorFactory()));
        accessorComponent.postEvent(new CountMessagesEvent(this, operation.getEditorFactory(), newslettersOnly));
    }

    private void showSenderNames(String[] senderNames) {
        view.showSenderNames(senderNames);
    }

    private void onSenderNamesFailed() {
        view.showSenderNamesError();
    }

    private void showMessagesCount(int sendersCount, int messagesCount) {
        view.showMessagesCount(sendersCount, messagesCount);
    }

    private void onCountFailed() {
        view.showCountError();
    }

    @Override
    public void confirm(boolean isFiltersNeeded) {
        // The edit runs through the accessor component, while the contact filter below is called
        // directly on the data manager. The filter therefore does not wait for the edit's
        // completion callback.
        accessorComponent.postEvent(new EditOperationEvent(this, operation));
        if (isFiltersNeeded) {
            getDataManager().applyContactFilter(operation.getEditorFactory().getMailsIds(),
                    operation.getEditorFactory().getThreadsIds(), newslettersOnly);
        }
    }

    @Override
    public void cancel() {
        // Cancel uses view.close, while a finished edit uses view.closeDialog.
        view.close();
    }

    private void onEditCompleted() {
        view.closeDialog();
    }

    /**
     * Loads the sender names for the ids held by the editor factory captured when the event is
     * posted, then shows them or reports a failure through the owner.
     */
    private static class GetSenderNamesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.SenderNamesLoadListener> {
        private static final long serialVersionUID = 4174572970421544716L;

        private final EditorFactory mEditorFactory;

        private GetSenderNamesEvent(OperationConfirmPresenterImpl owner, EditorFactory editorFactory) {
            super(owner);
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The event itself is passed as the result callback, together with the mail ids and
            // thread ids taken from the captured factory.
            getOwnerOrThrow().getDataManager().loadSenderNames(accessCallBackHolder,
                    mEditorFactory.getMailsIds(), mEditorFactory.getThreadsIds(), this);
        }

        @NonNull
        @Override
        protected DataManager.SenderNamesLoadListener getCallHandler(@NonNull final OperationConfirmPresenterImpl owner) {
            return new DataManager.SenderNamesLoadListener() {
                @Override
                public void onSenderNamesLoaded(String[] senders) {
                    owner.showSenderNames(senders);
                }

                @Override
                public void onSenderNamesFailed() {
                    owner.onSenderNamesFailed();
                }
            };
        }
    }

    /**
     * Counts the senders and the messages among the selected ids. The newsletters flag is captured at
     * construction, so a later change has no effect on an event already posted.
     */
    private static class CountMessagesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.MessagesCountLoadListener> {
        private static final long serialVersionUID = 4174572970421544716L;

        private final EditorFactory mEditorFactory;
        private final boolean mIsNewslettersOnly;

        private CountMessagesEvent(OperationConfirmPresenterImpl owner, EditorFactory editorFactory, boolean isNewsletter) {
            super(owner);
            mIsNewslettersOnly = isNewsletter;
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // Both counts arrive together in onMessagesCountLoaded and go to the view unchanged. A
            // failure goes to showCountError instead.
            getOwnerOrThrow().getDataManager().loadMessagesCount(accessCallBackHolder,
                    mEditorFactory.getMailsIds(),
                    mEditorFactory.getThreadsIds(),
                    mIsNewslettersOnly,
                    this);
        }

        @NonNull
        @Override
        protected DataManager.MessagesCountLoadListener getCallHandler(@NonNull final OperationConfirmPresenterImpl owner) {
            return new DataManager.MessagesCountLoadListener() {
                @Override
                public void onMessagesCountLoaded(int sendersCount, int messagesCount) {
                    owner.showMessagesCount(sendersCount, messagesCount);
                }

                @Override
                public void onMessagesCountFailed() {
                    owner.onCountFailed();
                }
            };
        }
    }

    /**
     * Runs the captured EditOperation, which chooses which data manager calls to make. On
     * completion the dialog is closed.
     */
    private static class EditOperationEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = 4174572970421544716L;

        private final EditOperation mOperation;

        private EditOperationEvent(OperationConfirmPresenterImpl owner, EditOperation operation) {
            super(owner);
            mOperation = operation;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The operation receives the owner's data manager, this event as the completion
            // callback, and the access holder from the framework.
            mOperation.execute(getOwnerOrThrow().getDataManager(), this, accessCallBackHolder);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final OperationConfirmPresenterImpl owner) {
            // onCompleted is the only callback this listener overrides.
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    owner.onEditCompleted();
                }
            };
        }
    }
}
