/*
 * Loads the full push filter configuration into a FilterAccessor. For every PushFilter.Type,
 * execute stores the item filters of that type and the group filter of that type. It then adds the
 * highest action id. A missing group filter is replaced by a new PushGroupFilterEntity for that
 * type with false, so the group map has an entry for every type.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class LoadFiltersDbCommand extends DatabaseCommandBase<Class<? extends LoadFiltersDbCommand>, PushFilterEntity, Integer> {
    public LoadFiltersDbCommand(Context context) {
        // execute never reads its parameter, so the command's own class is passed as the parameter
        // value.
        super(context, PushFilterEntity.class, LoadFiltersDbCommand.class);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> execute(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        final Map<PushFilter.Type, List<PushFilterItem>> map = new HashMap<>();
        final Map<PushFilter.Type, PushFilter> groupMap = new HashMap<>();
        final Dao<PushGroupFilterEntity, Object> groupFilterDao = getDao(PushGroupFilterEntity.class);

        for (PushFilter.Type type : PushFilter.Type.values()) {
            loadItemsInto(dao, type, map);
            loadGroupFilterInto(groupFilterDao, type, groupMap);
        }

        return new AsyncDbHandler.CommonResponse<>(new FilterAccessor(map, groupMap, selectDaoProvider()));
    }

    /**
     * Sorts actions by _id descending, takes one row and returns that row's generated id, or -1
     * when the action table is empty. With actions 3, 8 and 5, the row with _id 8 is picked.
     */
    private Long selectDaoProvider() throws SQLException {
        final Dao<PushFilterActionEntity, Long> dao = getDao(PushFilterActionEntity.class);
        final PushFilterActionEntity entity = dao.queryBuilder().orderBy(
                "_id", false).limit(1L).queryForFirst();
        return (entity == null) ? Long.valueOf(-1L) : entity.getGeneratedId();
    }

    private void loadItemsInto(Dao<PushFilterEntity, Integer> dao, PushFilter.Type type, Map<PushFilter.Type, List<PushFilterItem>> map) throws SQLException {
        map.put(type, loadItems(dao, type));
    }

    private void loadGroupFilterInto(Dao<PushGroupFilterEntity, Object> dao, PushFilter.Type type, Map<PushFilter.Type, PushFilter> map) throws SQLException {
        final QueryBuilder<PushGroupFilterEntity, Object> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("item_type", type);
        PushGroupFilterEntity entity = queryBuilder.queryForFirst();
        // The fallback group filter is built in memory only; nothing is saved here.
        map.put(type, (entity != null) ? entity : new PushGroupFilterEntity(type, false));
    }

    private List<PushFilterItem> loadItems(Dao<PushFilterEntity, Integer> dao, PushFilter.Type type) throws SQLException {
        // query for the filters
        final List<PushFilterEntity> filterList = dao.queryBuilder().where()
                .eq("item_type", type).
                        query();
        // Copies the entities into a List<PushFilterItem>, because a List<PushFilterEntity> cannot
        // be used where a list of the item type is expected.
        return new ArrayList<PushFilterItem>(filterList);
    }


}
