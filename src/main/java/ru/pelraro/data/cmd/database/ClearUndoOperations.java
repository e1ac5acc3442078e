/*
 * Empties the undo_operations table with one raw DELETE and returns the number of rows the
 * statement reports as affected; the params are null and never read.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.UndoOperation;

public class ClearUndoOperations extends DatabaseCommandBase<Void, UndoOperation, Integer> {
    public ClearUndoOperations(Context context) {
        super(context, UndoOperation.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<UndoOperation, Integer> execute(@NonNull Dao<UndoOperation, Integer> template) throws SQLException {
        return new AsyncDbHandler.CommonResponse<>(template.executeRaw("DELETE FROM `undo_operations`;"));
    }
}
