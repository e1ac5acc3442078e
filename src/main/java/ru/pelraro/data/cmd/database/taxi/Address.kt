/*
 * Maps one coordinate pair per account and message to the address table, where the account and
 * msg_id pair forms a unique combination and the row key is generated by the database.
 */
package ru.pelraro.data.cmd.database.taxi

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.data.entities.RawId

@DatabaseTable(tableName = "address")
data class Address(
        @DatabaseField(columnName = "longitude") var longitude: String = "",
        @DatabaseField(columnName = "latitude") var latitude: String = "",
        @DatabaseField(columnName = "msg_id", uniqueCombo = true) var msgId: String = "",
        @DatabaseField(columnName = "account", uniqueCombo = true) var account: String = "") : RawId<Int> {

    /**
     * Private and reached only through the RawId getter and setter; it stays 0 until ORMLite
     * writes back the generated id after a create.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private var rowId: Int = 0

    override fun getGeneratedId(): Int = rowId
    override fun setGeneratedId(id: Int) {
        rowId = id
    }

    companion object;
}
