package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

import ru.pelraro.ui.MassOperationsToolBar;

/**
 * Each constant forwards to exactly one ActionsCallback method, so a toolbar action can be stored
 * or passed as a value and run later.
 */
public enum UiRole {

    MARK_ALL_READ {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.markAllRead();
        }
    }, ENTER_EDIT_MODE {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.enterEditMode();
        }
    }, EXIT_EDIT_MODE {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.exitEditMode();
        }
    }, SELECT_ALL {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.selectAll();
        }
    }, DELETE_ALL {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.deleteAll();
        }
    }, MUTE_NOTIFICATIONS {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.muteNotifications();
        }
    }, UNMUTE_NOTIFICATIONS {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.unmuteNotifications();
        }
    };

    /**
     * Every constant must override this; a new role without a body will not compile.
     */
    public abstract void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback);

}
