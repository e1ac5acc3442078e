/*
 * Builds a LoadEntitiesCountInFolderCommand for a folder from the account, folder id, offset and
 * limit taken from the load params. It keeps the default no-op result handling and lists the same
 * seven content types as the mail-entity folder strategy.
 */
package ru.pelraro.logic.repository.strategy.database

import android.content.Context
import ru.pelraro.data.cmd.database.LoadEntitiesCountInFolderCommand
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

class ReferenceDatabaseLoadStrategy(private val context: Context) : DatabaseLoadStrategy<Long> {

    override fun createCommand(params: LoadMailsParams<Long>): Command<*, *> {
        val account = params.account
        val folderId = params.containerId
        val offset = params.offset
        val limit = params.limit
        // Only these four fields of params are passed on. The boolean argument is fixed at false,
        // so it never varies with params here.
        return LoadEntitiesCountInFolderCommand(context,
                LoadEntitiesCountInFolderCommand.Params(account, folderId, false, offset, limit))
    }

    /**
     * The folder directory type comes first, then the message, thread representation and
     * meta-thread types in directory and item form.
     */
    override fun getContentTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads")
    }
}
