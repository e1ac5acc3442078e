package ru.pelraro.data.cmd.database;

import java.util.Iterator;

/**
 * Holds per-table undo snapshots, added with add and read back with iterator.
 */
public interface UndoHolder {
    interface CloseableIterator<T> extends Iterator<T> {
        void close();
    }

    CloseableIterator<TableUndoInfo<?>> iterator(boolean adding);
    void close();

    void add(TableUndoInfo<?> info);
}
