/*
 * Loads folders for a login through LoadFolders, keeping only rows that pass the added where
 * clause.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.stmt.Where
import ru.pelraro.data.entities.MailBoxFolder
import java.sql.SQLException

class AllFoldersWithPasswordCommand(context: Context, login: String) : LoadFolders(context, login) {

    // Restricts the folders to locked ones (access type 1)
    @Throws(SQLException::class)
    override fun applyWhere(base: Where<MailBoxFolder, Int>): Where<MailBoxFolder, Int> =
            base.and().eq("access_type", 1)
}
