package ru.pelraro.data.cmd.database;

/**
 * Where a merged-in message landed relative to the messages already stored.
 */
public enum InsertPosition {
    /**
     * Newer than every stored message.
     */
    ABOVE_ALL,
    /**
     * Below the newest stored message.
     */
    BELOW_NEWEST,
    /**
     * Nothing was stored before, so there is no top to compare with.
     */
    UNKNOWN
}
