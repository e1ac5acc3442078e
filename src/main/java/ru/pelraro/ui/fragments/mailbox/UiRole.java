/*
 * Maps each role to exactly one numbered method of MassOperationsToolBar.ActionsCallback, from
 * MARK_ALL_READ calling the first to UNMUTE_NOTIFICATIONS calling the seventh. Callers can
 * therefore trigger an action by role rather than by position. Each constant overrides execute
 * itself, so reordering the constants does not change which callback method runs.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

import ru.pelraro.ui.MassOperationsToolBar;

public enum UiRole {

    MARK_ALL_READ {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.onFirstAction();
        }
    }, ENTER_EDIT_MODE {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.onSecondAction();
        }
    }, EXIT_EDIT_MODE {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.onThirdAction();
        }
    }, SELECT_ALL {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.onFourthAction();
        }
    }, DELETE_ALL {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.onFifthAction();
        }
    }, MUTE_NOTIFICATIONS {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.onSixthAction();
        }
    }, UNMUTE_NOTIFICATIONS {
        @Override
        public void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback) {
            actionsCallback.onSeventhAction();
        }
    };

    /**
     * Every constant implements this as a single call on the given callback, which must not be
     * null.
     */
    public abstract void execute(@NonNull MassOperationsToolBar.ActionsCallback actionsCallback);

}
