/*
 * Persists a NewMailPush with createOrUpdate and sets its own reuse policy, which is tied to
 * SyncCacheController.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.arbiter.SyncCacheController;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.push.NewMailPush;

public class InsertPushCommand extends DatabaseCommandBase<NewMailPush, NewMailPush, Integer> {

    public InsertPushCommand(Context context, NewMailPush newMailPush) {
        super(context, NewMailPush.class, newMailPush);
    }

    @Override
    @NonNull
    protected ReusePolicy getReusePolicy() {
        // The reuse policy is keyed on this command together with the SyncCacheController class
        // instead of the base class default.
        return new ReusePolicy.ByCommand(this, SyncCacheController.class);
    }

    @Override
    public AsyncDbHandler.CommonResponse<NewMailPush, Integer> execute(Dao<NewMailPush, Integer> dao) throws SQLException {
        // The changed-line count is read but not kept, so the response always reports 1 once the
        // write succeeds.
        dao.createOrUpdate(getParams()).getNumLinesChanged();
        return new AsyncDbHandler.CommonResponse<>(1);
    }
}
