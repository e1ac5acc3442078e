/*
 * Extends the merge visitor with two callbacks that bracket the events of one sync.
 */
package ru.pelraro.data.cmd.database;

/**
 * Receives the merge events of one sync, between onSyncStarted and onSyncFinished.
 */
public interface SyncObserver<T> extends MergeEvent.Visitor<T> {

    void onSyncStarted();

    void onSyncFinished();
}
