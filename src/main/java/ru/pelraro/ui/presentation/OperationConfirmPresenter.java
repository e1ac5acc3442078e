/*
 * Declares the calls a confirmation dialog makes (load, confirm, cancel) and the View callbacks
 * through which names, counts, errors and closing reach the dialog.
 */
package ru.pelraro.ui.presentation;

public interface OperationConfirmPresenter {
    void loadData();

    void confirm(boolean isFiltersNeeded);

    void cancel();

    interface View {
        void closeDialog();

        void showSenderNames(String[] senderNames);

        void showCountError();

        void showSenderNamesError();

        void showMessagesCount(int sendersCount, int messagesCount);

        void close();
    }
}
