/*
 * Outcome of a merge: the merge events produced and an overall success flag.
 */
package ru.pelraro.data.cmd.database;

import java.util.List;

public interface MergeResult<T> {
    List<MergeEvent<T>> getEvents();
    boolean isSuccessful();
}
