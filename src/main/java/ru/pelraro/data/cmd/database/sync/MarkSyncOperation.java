/*
 * Maps a mark change on a message to the action and mark strings used for sync, pairing set or
 * unset with unread or flagged.
 */
package ru.pelraro.data.cmd.database.sync;

import androidx.annotation.NonNull;

import ru.pelraro.logic.cmd.MarkOperation;

public enum MarkSyncOperation {
    SET_UNREAD("set", "unread"),
    UNSET_UNREAD("unset", "unread"),
    SET_FLAGGED("set", "flagged"),
    UNSET_FLAGGED("unset", "flagged");
    
    private final String mAction;
    private final String mMark;

    private MarkSyncOperation(String action, String mark) {
        this.mAction = action;
        this.mMark = mark;
    }

    /**
     * Handles UNREAD_SET, UNREAD_UNSET, FLAG_SET and FLAG_UNSET; any other MarkOperation throws
     * IllegalArgumentException.
     */
    public static MarkSyncOperation fromMarkOperation(@NonNull MarkOperation markOperation) {
        switch (markOperation) {
            case UNREAD_UNSET:
                return UNSET_UNREAD;
            case UNREAD_SET:
                return SET_UNREAD;
            case FLAG_UNSET:
                return UNSET_FLAGGED;
            case FLAG_SET:
                return SET_FLAGGED;
            default:
                throw new IllegalArgumentException("Should not be thrown");
        }
    }

    public String getMark() {
        return this.mMark;
    }

    public String getAction() {
        return this.mAction;
    }
}
