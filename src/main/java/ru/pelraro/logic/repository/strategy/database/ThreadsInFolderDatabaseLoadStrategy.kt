/*
 * Loads the thread representations of a folder through a LoadThreadRepresentations command. It
 * lists the thread representation types in directory and item form plus the folder directory type,
 * and it keeps the interface's no-op result handling.
 */
package ru.pelraro.logic.repository.strategy.database

import android.content.Context
import ru.pelraro.data.cmd.database.LoadThreadRepresentations
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class ThreadsInFolderDatabaseLoadStrategy(private val context: Context) : DatabaseLoadStrategy<Long> {
    override fun createCommand(params: LoadMailsParams<Long>): Command<*, *> {
        return LoadThreadRepresentations(context, params)
    }

    override fun getContentTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
    }
}
