/*
 * Variant of the account folder list that sorts rows in ascending order by a column the caller
 * chooses, run on the database executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.stmt.QueryBuilder;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class LoadFolderOrdered extends LoadFolders {

    private final String orderColumn;

    public LoadFolderOrdered(Context context, String account, String orderColumn) {
        super(context, account);
        this.orderColumn = orderColumn;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    protected QueryBuilder<MailBoxFolder, Integer> applyQueryOptions(QueryBuilder<MailBoxFolder, Integer> folderDao) {
        // Keeps the parent's options first and then appends the ordering; for example, orderColumn
        // "_id" returns the folders in ascending _id order.
        return super.applyQueryOptions(folderDao).orderBy(orderColumn, true);
    }
}
