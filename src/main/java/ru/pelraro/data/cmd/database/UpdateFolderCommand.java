/*
 * Writes a MailBoxFolder back to its row, running on the DATABASE executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class UpdateFolderCommand extends DatabaseCommandBase<MailBoxFolder, MailBoxFolder, Integer> {

    public UpdateFolderCommand(Context context, MailBoxFolder params) {
        super(context, MailBoxFolder.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // update matches by the object's id and rewrites all of its columns. The returned count is
        // 0 when no row has that id, and the same folder object is sent back with it.
        int result = dao.update(getParams());
        return new AsyncDbHandler.CommonResponse<>(getParams(), result);
    }

}
