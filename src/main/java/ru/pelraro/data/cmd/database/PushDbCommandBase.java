/*
 * Base for database commands on NewMailPush rows, run on the DATABASE executor. buildWhere
 * delegates to the subclass's createBaseWhere. buildProfileWhere gives subclasses a where clause
 * already limited to the params' profile_id.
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

public abstract class PushDbCommandBase<T extends PushDbCommandBase.Params, B extends StatementBuilder<NewMailPush, String>> extends BaseRequestExecutorDbCmd<T, NewMailPush, String, B> {

	private final DatabaseRequestExecutor<NewMailPush, String, B> requestExecutor;

	public PushDbCommandBase(Context context, T params, DatabaseRequestExecutor<NewMailPush, String, B> executor) {
		super(context, NewMailPush.class, params, executor);
		// The executor is kept here so that buildProfileWhere can create a fresh statement builder
		// from it.
		requestExecutor = executor;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getExecutor("DATABASE");
	}

	@Override
	protected Where<NewMailPush, String> buildWhere() throws SQLException {
		return createBaseWhere();
	}

	protected abstract Where<NewMailPush, String> createBaseWhere() throws SQLException;

	protected Where<NewMailPush, String> buildProfileWhere() throws SQLException {
		// Each call starts from a new builder, so conditions do not carry over between calls.
		Where<NewMailPush, String> where = requestExecutor.createBuilder().where();
		where.eq("profile_id", getParams().getProfileId());
		return where;
	}

	public static class Params {
		private final String profileId;

		public Params(String profileId) {
			this.profileId = profileId;
		}

		public String getProfileId() {
			return profileId;
		}
	}
}
