/*
 * Describes a pending filter click as three things: the row id clicked, whether an item or a group
 * switch was clicked, and the state to restore on rollback.
 */
package ru.pelraro.logic.pushfilters;

/**
 * A change of a push filter made by the user and not yet sent to the server, kept with the state
 * the filter had before so it can be rolled back.
 */
public interface PushFilterAction {

    /**
     * The row id of the filter item or group filter the action is about.
     */
    Long getItemId();

    Type getType();

    boolean getPreviousState();

    enum Type {
        /**
         * ITEM_CLICK refers to an item row, GROUP_CLICK to a group switch row.
         */
        ITEM_CLICK,
        GROUP_CLICK
    }
}
