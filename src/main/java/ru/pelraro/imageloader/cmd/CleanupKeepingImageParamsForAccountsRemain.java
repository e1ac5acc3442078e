/*
 * Deletes image-parameter rows whose account is not in a given list, on the CACHE_IO executor. The
 * account list is the command's params. deleteUnlisted turns it into a selection-argument array
 * and pairs it with a where clause from buildAccountsWhereClause. The provider's delete count
 * becomes the command result.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CleanupKeepingImageParamsForAccountsRemain extends Command {

    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return deleteUnlisted(executorSelector);
    }

    public CleanupKeepingImageParamsForAccountsRemain(Context context, List<String> accounts) {
        super(accounts);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("CACHE_IO");
    }

    @Nullable
    protected Integer deleteUnlisted(ExecutorSelector selector) {
        // The array keeps the list order, so each account lines up with one ? placeholder in the
        // clause.
        String[] accounts = new String[((List<String>) getParams()).size()];
        ((List<String>) getParams()).toArray(accounts);
        return ImageParametersTable.getProvider(context).deleteBySelection(buildAccountsWhereClause(), accounts);
    }

    @Nullable
    private String buildAccountsWhereClause() {

        // For three accounts the clause is account not in (?,?,?). An empty list returns null, so
        // deleteBySelection then receives a null selection together with an empty argument array.
        if (((List<String>) getParams()).size() > 0) {
            StringBuilder where = new StringBuilder("account").append(" not in (").append("?");
            for (int i = 1; i < ((List<String>) getParams()).size(); i++) {
                where.append(",?");
            }
            where.append(")");
            return where.toString();
        }
        return null;
    }


}
