/*
 * Loads the messages of one thread through a LoadThreadMessages command, keyed by a String
 * container id; results go to the interface's no-op handleResult.
 */
package ru.pelraro.logic.repository.strategy.database

import android.content.Context
import ru.pelraro.data.cmd.database.LoadThreadMessages
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class MessagesInThreadDatabaseLoadStrategy(private val context: Context) : DatabaseLoadStrategy<String> {

    override fun createCommand(params: LoadMailsParams<String>): Command<*, *> {
        return LoadThreadMessages(context, params)
    }

    /**
     * These are the same three content types as the folder message strategy: message directory,
     * message item and folder directory.
     */
    override fun getContentTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
    }
}
