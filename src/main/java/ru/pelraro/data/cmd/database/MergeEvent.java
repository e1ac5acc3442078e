/*
 * Double dispatch: a stored event calls the single Visitor callback that matches its kind of
 * change.
 */
package ru.pelraro.data.cmd.database;

/**
 * One change made by a merge, replayed later to a visitor.
 */
public interface MergeEvent<T> {

    void dispatch(Visitor<T> visitor);

    interface Visitor<T> {
        void onItemInserted(T item, InsertPosition position);

        void onItemDeleted(T item);

        void onItemChanged(T oldItem, T newItem);
    }
}
