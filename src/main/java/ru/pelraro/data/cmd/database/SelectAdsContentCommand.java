/*
 * Base for commands that read a single advertising content entity, using the executor named
 * DATABASE. queryContent asks the AdsQueryFilter to add conditions to a query ordered by ascending
 * id, passes every loaded row to the onContentLoaded hook, lets the CollectionFilter narrow the
 * list and keeps its first element. execute turns that element into a response with count 1 and a
 * missing one into a response with count 0. An SQLException or IllegalStateException becomes an
 * error response instead of being thrown. Params holds both filters and gives them value equality.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SelectAdsContentCommand")
public abstract class SelectAdsContentCommand<RESULT extends AdvertisingContent<RESULT>> extends DatabaseCommandBase<SelectAdsContentCommand.Params<RESULT>, RESULT, Integer> {
    private static final Log log = Log.getLog(SelectAdsContentCommand.class);

    SelectAdsContentCommand(Context context, Class<RESULT> clazz, AdsQueryFilter queryFilter) {
        // Without an explicit collection filter, an IdentityCollectionFilter for the entity class
        // is used.
        this(context, clazz, queryFilter, new IdentityCollectionFilter<RESULT>(clazz));
    }

    SelectAdsContentCommand(Context context, Class<RESULT> clazz, AdsQueryFilter queryFilter, CollectionFilter<RESULT> filter) {
        super(context, clazz, new Params<>(queryFilter, filter));
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<RESULT, Integer> execute(Dao<RESULT, Integer> dao) {
        RESULT content;
        try {
            content = queryContent(dao);
            log.d("BannersContent : " + content);
            if (content == null) {
                return new AsyncDbHandler.CommonResponse<>(0);
            }
            int affectedItems = 1;
            return new AsyncDbHandler.CommonResponse<>(content, affectedItems);
        } catch (SQLException | IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    @Nullable
    protected RESULT queryContent(Dao<RESULT, Integer> dao) throws SQLException {
        // Adapter that lets the query filter obtain DAOs for other entity classes through this
        // command's getDao.
        AdsQueryFilter.DaoProvider daoProvider = new AdsQueryFilter.DaoProvider() {
            @Override
            public <T, ID> Dao<T, ID> getDao(Class<T> clazz) {
                return SelectAdsContentCommand.this.getDao(clazz);
            }
        };

        // Rows reach the collection filter in ascending id order, so when the filter keeps that
        // order the match with the lowest id is the one returned.
        Where<RESULT, Integer> where = dao.queryBuilder().orderBy("id", true).where();
        getParams().getQueryFilter().apply(daoProvider, where);
        List<RESULT> banners = where.query();
        for (RESULT content : banners) {
            // The hook runs for each row before filtering, so subclasses can change or persist
            // rows that the collection filter later drops.
            onContentLoaded(content);
        }
        Collection<RESULT> filterResult = getParams().getCollectionFilter().filter(banners);
        // An empty filter result becomes null, which execute reports as a response with count 0.
        return filterResult.isEmpty() ? null : filterResult.iterator().next();
    }

    /**
     * Does nothing by default; subclasses in this package override it and may throw SQLException,
     * which execute reports as an error response.
     */
    void onContentLoaded(RESULT banner) throws SQLException {
    }

    /**
     * equals and hashCode treat a null filter as equal only to another null, so two commands built
     * with equal filters have equal Params.
     */
    public static class Params<R> {

        private final AdsQueryFilter queryFilter;

        private final CollectionFilter<R> collectionFilter;

        public Params(AdsQueryFilter queryFilter, CollectionFilter<R> collectionFilter) {
            this.queryFilter = queryFilter;
            this.collectionFilter = collectionFilter;
        }

        AdsQueryFilter getQueryFilter() {
            return queryFilter;
        }

        CollectionFilter<R> getCollectionFilter() {
            return collectionFilter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params<?> params = (Params<?>) o;

            if (queryFilter != null ? !queryFilter.equals(params.queryFilter) : params.queryFilter != null) {
                return false;
            }
            return collectionFilter != null ? collectionFilter.equals(params.collectionFilter)
                    : params.collectionFilter == null;
        }

        @Override
        public int hashCode() {
            int result = queryFilter != null ? queryFilter.hashCode() : 0;
            result = 31 * result + (collectionFilter != null ? collectionFilter.hashCode() : 0);
            return result;
        }
    }
}
