/*
 * ORMLite entity that links an alias string to an account and has a unique constraint on the alias
 * column. A fluent Builder assembles instances. Equality, hashing and toString all cover id,
 * account and alias.
 */
package ru.pelraro.data.entities

import android.provider.BaseColumns
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "alias")
class Alias : Serializable {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException;
     * Builder.build always assigns it.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_ACCOUNT)
    lateinit var account: String

    /**
     * Because of unique = true, a second row with the same alias is rejected by the database.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_ALIAS, unique = true)
    lateinit var alias: String
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    var id: Long = 0


    /**
     * Defaults are 0 and empty strings, so build() sets both lateinit properties even if no setter
     * was called.
     */
    class Builder {
        private var id: Long = 0
        private var account: String = ""
        private var alias: String = ""

        fun setId(id: Long): Builder {
            this.id = id
            return this
        }

        fun setAccount(account: String): Builder {
            this.account = account
            return this
        }

        fun setAlias(alias: String): Builder {
            this.alias = alias
            return this
        }

        fun build(): Alias {
            return Alias().apply {
                this.id = this@Builder.id
                this.account= this@Builder.account
                this.alias= this@Builder.alias
            }
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Alias

        // Because id is compared, an alias built with id 0 differs from the same stored row once
        // that row has a generated id.
        if (id != other.id) return false
        if (account != other.account) return false
        return alias == other.alias
    }

    override fun hashCode(): Int {
        return (id.hashCode() * 31 + account.hashCode()) * 31 + alias.hashCode()
    }

    override fun toString(): String {
        return "Alias(id=$id, account=$account, alias='$alias')"
    }


    companion object {
        const val TABLE_NAME = "alias"
        const val COL_NAME_ACCOUNT = "account"
        const val COL_NAME_ALIAS = "alias"
        private const val serialVersionUID = 4037705629473298193L

    }
}
