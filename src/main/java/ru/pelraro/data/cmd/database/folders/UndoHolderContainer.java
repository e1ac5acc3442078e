/*
 * Owns a persistent undo holder and copies into it every undo entry carried by a command response.
 * The holder is created once from the given context and exposed through getHolder.
 */
package ru.pelraro.data.cmd.database.folders;

import android.content.Context;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.PersistentUndoHolder;
import ru.pelraro.data.cmd.database.TableUndoInfo;
import ru.pelraro.data.cmd.database.UndoHolder;

public class UndoHolderContainer {

    private final UndoHolder holder;

    public UndoHolderContainer(Context appContext) {
        holder = new PersistentUndoHolder(appContext);
    }

    public UndoHolder getHolder() {
        return holder;
    }

    public void restoreFromResponse(AsyncDbHandler.CommonResponse response) {
        // A null response, or one without undo data, leaves the holder unchanged.
        if (response == null)
            return;
        final UndoHolder undoHolder = response.getUndo();
        if (undoHolder == null)
            return;
        final UndoHolder.CloseableIterator<TableUndoInfo<?>> undoIterator = undoHolder.iterator(true);
        try {
            while (undoIterator.hasNext()) {
                final TableUndoInfo undo = undoIterator.next();
                holder.add(undo);
            }
            // The holder is closed only after all entries were added; the finally block still
            // closes the iterator if add throws.
            holder.close();
        } finally {
            undoIterator.close();
        }
    }
}
