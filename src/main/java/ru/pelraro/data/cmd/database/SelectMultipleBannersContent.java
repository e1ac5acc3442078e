/*
 * Selects all banner content rows that match an AdsQueryFilter. The filter writes its own
 * conditions into the Where and may read other tables to do so. execute therefore hands it a
 * DaoProvider that forwards to this command's getDao, then returns the rows matching the filled
 * Where as a list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectMultipleBannersContent")
public class SelectMultipleBannersContent extends DatabaseCommandBase<AdsQueryFilter, BannersContent, Integer> {
    private static final Log LOG = Log.getLog(SelectMultipleBannersContent.class);

    public SelectMultipleBannersContent(Context context, AdsQueryFilter params) {
        super(context, BannersContent.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> execute(Dao<BannersContent, Integer> dbHandler) throws SQLException {
        AdsQueryFilter.DaoProvider bannersDaoProvider =  new AdsQueryFilter.DaoProvider() {
            @Override
            public <T, ID> Dao<T, ID> getDao(Class<T> type) {
                // The outer-class qualifier makes this call reach the command's getDao instead of
                // the anonymous provider's own method, which would call itself.
                return SelectMultipleBannersContent.this.getDao(type);
            }
        };
        Where<BannersContent, Integer> where = dbHandler.queryBuilder().where();
        getParams().apply(bannersDaoProvider, where);
        return new AsyncDbHandler.CommonResponse<BannersContent, Integer>(where.query());
    }
}
