/*
 * Filters banner content by the ids given at construction. An empty id set keeps every entry, and
 * a null input becomes an empty list.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.entities.BannersContent

class AdLocationFolderCollectionFilter(private val ids: Collection<Long>) : CollectionFilter<BannersContent> {
    override fun filter(entries: Collection<BannersContent>?): Collection<BannersContent> {
        if (ids.isEmpty()) {
            return entries.orEmpty()
        }

        return entries.orEmpty().filter {
            val content = it as BannersContent
            val locationFilter = content.location.getFilter()
            val exclude = content.location.getExclude()
            // With ids {5}, filter {5, 7} and exclude {}, the entry is kept. Filter {} with
            // exclude {5} drops it.
            val includes = locationFilter.isEmpty() || locationFilter.intersect(ids).isNotEmpty()
            val excluded = exclude.isNotEmpty() && exclude.intersect(ids).isNotEmpty()
            return@filter includes && !excluded
        }
    }
}
