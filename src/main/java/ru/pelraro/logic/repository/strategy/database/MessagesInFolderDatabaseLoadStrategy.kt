/*
 * Loads the plain messages of a folder by wrapping the params in a LoadMails command, with no
 * threading choice and the interface's no-op result handling.
 */
package ru.pelraro.logic.repository.strategy.database

import android.content.Context
import ru.pelraro.data.cmd.database.LoadMails
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class MessagesInFolderDatabaseLoadStrategy(private val context: Context) : DatabaseLoadStrategy<Long> {

    override fun createCommand(params: LoadMailsParams<Long>): Command<*, *> {
        return LoadMails(context, params)
    }

    /**
     * Lists message types in directory and item form, plus the folder directory type.
     */
    override fun getContentTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
    }
}
