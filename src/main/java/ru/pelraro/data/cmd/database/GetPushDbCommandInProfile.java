/*
 * Picks every stored NewMailPush row of one profile. Its condition is exactly what
 * buildProfileWhere in PushDbCommandBase produces, with no extra filter, and it takes the base
 * Params, which holds only the profile id. The builder type B lets that condition serve the
 * statement the passed DatabaseRequestExecutor runs, on the "DATABASE" executor.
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

public class GetPushDbCommandInProfile<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<PushDbCommandBase.Params, B> {

    public GetPushDbCommandInProfile(Context context, PushDbCommandBase.Params params, DatabaseRequestExecutor<NewMailPush, String, B> dbExecutor) {
        super(context, params, dbExecutor);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    protected Where<NewMailPush, String> createBaseWhere() throws SQLException {
        return buildProfileWhere();
    }
}
