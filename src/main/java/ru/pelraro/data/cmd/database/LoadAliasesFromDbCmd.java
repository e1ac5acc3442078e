/*
 * Returns every Alias row in the table, with no filter and no parameters.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.Alias;

public class LoadAliasesFromDbCmd extends DatabaseCommandBase<Void, Alias, Long> {
    public LoadAliasesFromDbCmd(Context context) {
        super(context, Alias.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<Alias, Long> execute(@NotNull Dao<Alias, Long> dao) throws SQLException {
        // queryForAll loads the whole table into a single list in one call.
        return new AsyncDbHandler.CommonResponse<>(dao.queryForAll());
    }
}
