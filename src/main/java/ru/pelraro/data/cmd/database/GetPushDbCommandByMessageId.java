/*
 * Picks the stored NewMailPush rows of one profile whose message_id column equals a given id. The
 * profile condition comes from buildProfileWhere in PushDbCommandBase, and this class only adds an
 * AND on message_id. The builder type B lets the same condition serve whatever statement the
 * passed DatabaseRequestExecutor runs. The command goes to the "DATABASE" executor.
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

public class GetPushDbCommandByMessageId<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<GetPushDbCommandByMessageId.Params, B> {

    public GetPushDbCommandByMessageId(Context context, GetPushDbCommandByMessageId.Params params, DatabaseRequestExecutor<NewMailPush, String, B> dbExecutor) {
        super(context, params, dbExecutor);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    protected Where<NewMailPush, String> createBaseWhere() throws SQLException {
        // Appending to the profile condition, rather than replacing it, keeps matches inside the
        // profile given in Params.
        return buildProfileWhere()
                .and().eq("message_id", getParams().messageId);
    }

    public static class Params extends PushDbCommandBase.Params {

        private final String messageId;

        public Params(String profileId, String messageId) {
            super(profileId);
            this.messageId = messageId;
        }
    }
}
