/*
 * Splits a list of push filter entities into per-type lists. The constructor seeds an empty list
 * for every PushFilter.Type, so the map returned by group has a key for each type. group passes
 * each entity through execute, the Closure callback, to addEntity, which appends it to the list
 * for its filter type.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;

import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

public class GrouperByFilterType implements Closure {
    private final List<PushFilterEntity> filterEntities;
    private final Map<PushFilter.Type, List<PushFilterEntity>> groupsByType;

    @Override
    public void execute(Object o) {
        addEntity((PushFilterEntity) o);
    }

    public GrouperByFilterType(List<PushFilterEntity> filterEntities) {
        this.filterEntities = filterEntities;

        groupsByType = new HashMap<>();
        for (PushFilter.Type type : PushFilter.Type.values()) {
            groupsByType.put(type, new ArrayList<>());
        }
    }

    /**
     * Entities keep their input order within each type list.
     */
    public void addEntity(PushFilterEntity entity) {
        groupsByType.get(entity.getFilterType()).add(entity);
    }

    /**
     * The per-type lists are never cleared, so calling group a second time appends every entity
     * again.
     */
    public Map<PushFilter.Type, List<PushFilterEntity>> group() {
        IterableUtils.forEach(filterEntities, this);
        return groupsByType;
    }
}
