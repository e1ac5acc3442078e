/*
 * Maps one row of the mail_entity_reference table, which places an entity inside a container for
 * one account. Its Identifier id is the sort token rather than the generated row id. Equality
 * covers the same six fields that form the unique key.
 */
package ru.pelraro.logic.content

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.data.entities.Identifier

@DatabaseTable(tableName = "mail_entity_reference")
data class MailEntityReference(
        @DatabaseField(generatedId = true, columnName = "id")
        var generatedId: Int = 0,

        @DatabaseField(uniqueCombo = true, columnName = "account")
        var accountName: String = "",

        @DatabaseField(dataType = DataType.ENUM_STRING, uniqueCombo = true, columnName = "container_type")
        var containerType: MailEntityContainerType = MailEntityContainerType.FOLDER,

        @DatabaseField(uniqueCombo = true, columnName = "container_id")
        var containerId: String = "",

        @DatabaseField(dataType = DataType.ENUM_STRING, uniqueCombo = true, columnName = "entity_type")
        var entityType: MailEntityType = MailEntityType.MESSAGE,

        @DatabaseField(uniqueCombo = true, columnName = "entity_id")
        var entityId: String = "",

        @DatabaseField(uniqueCombo = true, columnName = "sort_token")
        var sortToken: String = ""
) : Identifier<String> {

    companion object {}

    override fun getId(): String {
        return sortToken
    }

    /**
     * Setting the id overwrites the sort token, which is also part of the unique key and of
     * equality.
     */
    override fun setId(id: String) {
        sortToken = id
    }

    // generatedId is left out of equals and hashCode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MailEntityReference) return false
        if (accountName != other.accountName) return false
        if (containerType != other.containerType) return false
        if (containerId != other.containerId) return false
        if (entityType != other.entityType) return false
        if (entityId != other.entityId) return false
        if (sortToken != other.sortToken) return false
        return true
    }

    /**
     * Combines the same six fields as equals, using the multiplier 31, so equal references always
     * share a hash code.
     */
    override fun hashCode(): Int {
        var result = accountName.hashCode()
        result = 31 * result + containerType.hashCode()
        result = 31 * result + containerId.hashCode()
        result = 31 * result + entityType.hashCode()
        result = 31 * result + entityId.hashCode()
        result = 31 * result + sortToken.hashCode()
        return result
    }
}
