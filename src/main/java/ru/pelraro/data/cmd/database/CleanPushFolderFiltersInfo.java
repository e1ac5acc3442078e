/*
 * Turns off the "push_filtration_folder_screen" preference and deletes every push filter entity of
 * the account given as params. The response carries the number of deleted rows.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.logic.pushfilters.PushFilterEntity;

public class CleanPushFolderFiltersInfo extends DatabaseCommandBase<String, PushFilterEntity, Integer> {
    public CleanPushFolderFiltersInfo(Context context, String params) {
        super(context, PushFilterEntity.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> execute(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        // apply() writes asynchronously, and the flag is cleared before the delete runs, so it
        // stays cleared even if the delete throws.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("push_filtration_folder_screen", false).apply();
        DeleteBuilder<PushFilterEntity, Integer> db = dao.deleteBuilder();
        db.where().eq("account", getParams());
        // The number of push filter rows removed for the account.
        int result = db.delete();
        return new AsyncDbHandler.CommonResponse<>(result);
    }
}
