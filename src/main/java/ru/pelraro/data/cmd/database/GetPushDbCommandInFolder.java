/*
 * Picks the stored NewMailPush rows of one profile whose folder_id column equals a given folder
 * id. The profile condition comes from buildProfileWhere in PushDbCommandBase, and this class only
 * adds an AND on folder_id. The builder type B lets the same condition serve whatever statement
 * the passed DatabaseRequestExecutor runs. The command goes to the "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.push.NewMailPush;

public class GetPushDbCommandInFolder<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<GetPushDbCommandInFolder.Params, B> {

    public GetPushDbCommandInFolder(Context context, GetPushDbCommandInFolder.Params params, DatabaseRequestExecutor<NewMailPush, String, B> dbExecutor) {
        super(context, params, dbExecutor);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    protected Where<NewMailPush, String> createBaseWhere() throws SQLException {
        // Appending to the profile condition keeps matches inside the profile given in Params.
        return buildProfileWhere()
                .and().eq("folder_id", getParams().folderId);
    }

    public static class Params extends PushDbCommandBase.Params {

        private final long folderId;

        public Params(String profileId, long folderId) {
            super(profileId);
            this.folderId = folderId;
        }
    }
}
