/*
 * ORMLite entity describing where an advertisement may be placed: a placement type plus a filter
 * id set and an exclude id set. Each id set is stored as one string column and converted to and
 * from a collection of Long on every get or set by the private convert helpers. Companion
 * factories build an instance for a type, optionally with a single-id filter. Equality and hashing
 * use the type and the two stored strings, not id or name.
 */
package ru.pelraro.data.entities

import android.provider.BaseColumns
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@DatabaseTable(tableName = "advertising_location")
@LogConfig(logTag = "AdLocation", logLevel = Level.D)
class AdLocation : Serializable {
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = COL_NAME_TYPE)
    var type: Type? = null

    // Ids are stored as a comma-separated string
    @DatabaseField(columnName = COL_NAME_FILTER)
    private var filter: String = ""

    /**
     * Stored in the same comma-separated form as filter and handled by the same helpers.
     */
    @DatabaseField(columnName = COL_NAME_EXCLUDE)
    private var exclude: String = ""

    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    var id: Long = 0

    /**
     * Has no DatabaseField annotation, so it is not persisted and is left out of equals and
     * hashCode.
     */
    var name: String = ""

    /**
     * Parses again on each call, so changing the returned collection does not change the stored
     * string.
     */
    fun getFilter(): Collection<Long> = convertFromString(filter)

    /**
     * Null stores an empty string, which reads back as an empty list; for example, [3, 7] is
     * stored as "3,7".
     */
    fun setFilter(collection: Collection<Long>?) {
        filter = convertToString(collection)
    }

    fun getExclude(): Collection<Long> = convertFromString(exclude)

    fun setExclude(collection: Collection<Long>?) {
        exclude = convertToString(collection)
    }

    enum class Type {
        FOLDER,
        THREAD,
        SPLASH,
        READ,
        SEND,
        MSG_BODY,
        MESSAGE,
        MESSAGEBELOW
    }

    /**
     * A single non-numeric piece, such as the empty piece in "3,", discards the whole list and
     * logs a warning.
     */
    private fun convertFromString(raw: String): Collection<Long> {
        return if (raw.isEmpty()) {
            emptyList()
        } else {
            try {
                raw.split(',').map { it.toLong() }
            } catch(e: NumberFormatException) {
                LOG.w("Parsing filter failed!", e)
                emptyList()
            }
        }
    }

    private fun convertToString(list: Collection<Long>?): String {
        return list?.joinToString(",") ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdLocation

        // Compares the raw strings, so filters [1, 2] and [2, 1] make two objects unequal.
        if (filter != other.filter) return false
        if (exclude != other.exclude) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        return ((filter.hashCode() * 31 + exclude.hashCode()) * 31 + (type?.hashCode() ?: 0))
    }

    companion object {
        const val TABLE_NAME = "advertising_location"
        const val COL_NAME_TYPE = "type"
        const val COL_NAME_FILTER = "filter"
        const val COL_NAME_EXCLUDE = "exclude"

        private val LOG = Log.getLog(AdLocation::class.java)
        private const val serialVersionUID = 6661248896146545085L

        @JvmStatic
        fun forFolder(id: Long): AdLocation {
            // The filter holds only the given id, and exclude stays empty.
            return withType(Type.FOLDER).apply { setFilter(arrayListOf(id)) }
        }

        @JvmStatic
        fun forThread(id: Long): AdLocation {
            return withType(Type.THREAD).apply { setFilter(arrayListOf(id)) }
        }

        @JvmStatic
        fun withType(type: Type): AdLocation {
            return AdLocation().apply { this.type = type }
        }
    }

}
