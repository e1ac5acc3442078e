/*
 * Reports whether a given list of push filters differs from what is stored. execute groups the
 * given entities by filter type with GrouperByFilterType. For each type, it loads the stored
 * entities of that type, sorts both lists by account and item id, and compares them position by
 * position with hasChanges. The response holds true at the first type with a difference, and false
 * only when every type matches.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushFilterItem;

public class CheckDiffInPushFilterDbCommand extends DatabaseCommandBase<List<PushFilterEntity>, PushFilterEntity, Integer> {
    public CheckDiffInPushFilterDbCommand(Context context, List<PushFilterEntity> listToCompare) {
        super(context, PushFilterEntity.class, listToCompare);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> execute(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        // the given filters, grouped by item type
        final Map<PushFilter.Type, List<PushFilterEntity>> links = new GrouperByFilterType(getParams()).group();

        for (PushFilter.Type type : PushFilter.Type.values()) {
            final List<PushFilterEntity> entityList = dao.queryBuilder().where().eq("item_type", type).query();
            // Both sides must be sorted with the same comparator, because hasChanges compares
            // elements by position.
            Collections.sort(entityList, new ComparatorByAccountAndItemId());

            // This is never null, because the grouper seeds a list for every type.
            final List<PushFilterEntity> patteredEntityList = links.get(type);
            // Sorting reorders only the grouper's per-type list, not the caller's list.
            Collections.sort(patteredEntityList, new ComparatorByAccountAndItemId());

            if (hasChanges(patteredEntityList, entityList)) {
                return new AsyncDbHandler.CommonResponse<>(true);
            }
        }

        return new AsyncDbHandler.CommonResponse<>(false);
    }

    /**
     * A difference is either a size mismatch or, at any position, an unequal title or item id.
     * Other fields are not compared. For two lists of size 3 with equal titles but item ids 5 and
     * 6 at position 1, the method returns true.
     */
    private boolean hasChanges(List<? extends PushFilterItem> from, List<? extends PushFilterItem> to) {
        if (from.size() != to.size()) {
            return true;
        }

        for (int i = 0; i < from.size(); i++) {
            PushFilterItem fromItem = from.get(i), toItem = to.get(i);
            if (!fromItem.getTitle().equals(toItem.getTitle()) || !fromItem.getItemId().equals(toItem.getItemId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Orders by account with null accounts first, then by item id ascending. For example, (null,
     * 7) comes before ("a", 1), and ("a", 2) comes before ("a", 9).
     */
    private static class ComparatorByAccountAndItemId implements Serializable, Comparator<PushFilterEntity> {
        private static final long serialVersionUID = -5358684592094670031L;

        @Override
        public int compare(PushFilterEntity lhs, PushFilterEntity rhs) {
            int result;
            if (lhs.getAccount() != null && rhs.getAccount() != null) {
                result = lhs.getAccount().compareTo(rhs.getAccount());
            } else if (lhs.getAccount() == null && rhs.getAccount() != null) {
                result = -1;
            } else if (lhs.getAccount() != null && rhs.getAccount() == null) {
                result = 1;
            } else {
                result = 0;
            }
            return (result == 0) ? (int) (lhs.getItemId() - rhs.getItemId()) : result;
        }
    }
}
