/*
 * Connects mail entity references to the generic database merger. It reads and deletes rows within
 * the scope a ReferenceMergerQuery defines, ordered by sort_token. isReadableOnly sets the
 * direction: true means ascending, false means descending. The comparator, the query ordering, the
 * range bounds and the top and bottom deletions all follow that direction. Merge events go to the
 * listener before the base class handles them.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import java.sql.SQLException
import java.util.Comparator
import ru.pelraro.logic.content.ContentMerger
import ru.pelraro.logic.content.DbEntityReferenceMergeListener
import ru.pelraro.logic.content.DbMergerDelegate
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MailEntityReferenceMergerDelegate", logLevel = Level.V)
class MailEntityReferenceMergerDelegate(referenceDelegate: Dao<MailEntityReference, String>,
                                        private val mergerQuery: ReferenceMergerQuery,
                                        private val dbReferenceMergeListener: DbEntityReferenceMergeListener)
    : DbMergerDelegate<String, MailEntityReference, String>
(referenceDelegate, ReferenceComparator(mergerQuery.isReadableOnly)) {

    override fun getRangeType() = ContentMerger.Range.ENTITY

    /**
     * Copies every column, generatedId included, so the target takes over the source's id as well
     * as its content.
     */
    override fun mapFrom(from: MailEntityReference, to: MailEntityReference) {
        to.generatedId = from.generatedId
        to.accountName = from.accountName
        to.containerType = from.containerType
        to.containerId = from.containerId
        to.entityType = from.entityType
        to.entityId = from.entityId
        to.sortToken = from.sortToken
    }

    override fun buildQuery(query: QueryBuilder<MailEntityReference, String>, from: MailEntityReference, to: MailEntityReference, newElements: List<MailEntityReference>): PreparedQuery<MailEntityReference> {
        val where = query.orderBy("sort_token", mergerQuery.isReadableOnly).where()
        // The scope clause is built separately and embedded as raw SQL, then ANDed with the
        // sort_token bounds.
        val and = where.raw(mergerQuery.buildWhere(dao).statement).and()
        // Bounds follow the direction. Ascending reads from.sortToken through to.sortToken
        // inclusive, for example 5 to 9. Descending expects from above to, reading for example 9
        // down to 5.
        if (mergerQuery.isReadableOnly) {
            and.ge("sort_token", from.sortToken).and().le("sort_token", to.sortToken)
        } else {
            and.le("sort_token", from.sortToken).and().ge("sort_token", to.sortToken)
        }
        return and.prepare()
    }

    /**
     * Deletes scoped references that come before element in the current order: lower tokens when
     * ascending, higher when descending. The element itself stays. Returns the number deleted, or
     * 0 after logging a SQL failure.
     */
    override fun removeTopEntities(element: MailEntityReference): Int {
        return try {
            val builder = dao.deleteBuilder()
            val where = builder.where()
            val and = where.raw(mergerQuery.buildWhere(dao).statement).and()
            if (mergerQuery.isReadableOnly) {
                and.lt("sort_token", element.sortToken)
            } else {
                and.gt("sort_token", element.sortToken)
            }
            builder.delete()
        } catch (e: SQLException) {
            log4.e("Unable to remove top", e)
            0
        }

    }

    /**
     * The mirror of removeTopEntities: it deletes references after element in the current order
     * and keeps the element. It returns 0 after logging a SQL failure.
     */
    override fun removeBottomEntities(element: MailEntityReference): Int {
        return try {
            val builder = dao.deleteBuilder()
            val where = builder.where()
            val and = where.raw(mergerQuery.buildWhere(dao).statement).and()
            if (mergerQuery.isReadableOnly) {
                and.gt("sort_token", element.sortToken)
            } else {
                and.lt("sort_token", element.sortToken)
            }
            builder.delete()
        } catch (e: SQLException) {
            log4.e("Unable to remove bottom", e)
            0
        }

    }

    override fun beginMerge(newElements: List<MailEntityReference>) {
        // The listener gets the whole batch before the base class starts merging it.
        dbReferenceMergeListener.onElementsInserted(newElements)
        super.beginMerge(newElements)
    }

    override fun onItemInserted(element: MailEntityReference, position: Int) {
        // The listener is notified of each insert before the base class handles it.
        dbReferenceMergeListener.onElementAdded(element, position)
        super.onItemInserted(element, position)
    }

    override fun onItemUpdated(old: MailEntityReference, element: MailEntityReference, position: Int) {
        // The listener receives the new element before the old one, the reverse of this method's
        // own parameter order.
        dbReferenceMergeListener.onElementChanged(element, old, position)
        super.onItemUpdated(old, element, position)
    }

    override fun endMerge() {
        // The listener's reset fires before the base class finishes the merge.
        dbReferenceMergeListener.onDataReset()
        super.endMerge()
    }

    /**
     * Orders by sortToken in the same direction as buildQuery's orderBy, so the in-memory order
     * and the database order agree.
     */
    class ReferenceComparator(private val ascending: Boolean) : Comparator<MailEntityReference> {

        override fun compare(o1: MailEntityReference, o2: MailEntityReference): Int {
            return if (ascending) o1.sortToken.compareTo(o2.sortToken) else o2.sortToken.compareTo(o1.sortToken)
        }
    }

    companion object {

        private val log4 = Log.getLog(MailsMergerDelegate::class.java)
    }
}
