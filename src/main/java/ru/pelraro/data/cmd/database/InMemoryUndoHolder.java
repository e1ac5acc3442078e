/*
 * Keeps undo entries in memory in the order they were added and walks them either oldest first or
 * newest first. Each iterator reads the live list through a ListIterator, so adding an entry while
 * iterating makes the next step throw ConcurrentModificationException. The holder and its
 * iterators hold nothing outside memory, so their close methods are empty.
 */
package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class InMemoryUndoHolder implements UndoHolder {
    private final List<TableUndoInfo<?>> undoInfos = new ArrayList<TableUndoInfo<?>>();

    @Override
    public void add(TableUndoInfo<?> undoInfo) {
        undoInfos.add(undoInfo);
    }

    @Override
    public CloseableIterator<TableUndoInfo<?>> iterator(boolean isForward) {
        return isForward ? new ForwardIterator<TableUndoInfo<?>>(undoInfos) : new ReverseIterator<TableUndoInfo<?>>(undoInfos);
    }

    @Override
    public void close() {

    }

    private static class ForwardIterator<E> implements CloseableIterator<E> {
        private final ListIterator<E> listIterator;

        private ForwardIterator(List<E> list) {
            listIterator = list.listIterator();
        }

        @Override
        public boolean hasNext() {
            return listIterator.hasNext();
        }

        @Override
        public E next() {
            return listIterator.next();
        }

        @Override
        public void close() {

        }
    }

    private static class ReverseIterator<E> implements CloseableIterator<E> {
        private final ListIterator<E> listIterator;

        private ReverseIterator(List<E> list) {
            // Starting the ListIterator at size places it after the last element, so previous
            // walks from the newest entry back to the oldest.
            listIterator = list.listIterator(list.size());
        }

        @Override
        public boolean hasNext() {
            return listIterator.hasPrevious();
        }

        @Override
        public E next() {
            return listIterator.previous();
        }

        @Override
        public void close() {

        }
    }
}
