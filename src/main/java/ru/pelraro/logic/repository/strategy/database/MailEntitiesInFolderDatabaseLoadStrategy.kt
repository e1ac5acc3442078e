/*
 * Builds a LoadMailEntities command for a folder and turns thread mode on only when the folder is
 * incoming, the constructor flag is set and the profile's meta-thread preference is on.
 */
package ru.pelraro.logic.repository.strategy.database

import android.content.Context
import ru.pelraro.data.cmd.database.LoadMailEntities
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity

class MailEntitiesInFolderDatabaseLoadStrategy(private val context: Context,
                                               private val threadingEnabled: Boolean) : DatabaseLoadStrategy<Long> {

    override fun createCommand(params: LoadMailsParams<Long>): Command<*, *> {
        val containerId = params.containerId
        val mailboxContext = params.mailboxContext
        // The third argument carries the threading decision, which is made from params.containerId
        // as the folder id.
        return LoadMailEntities(context, params, shouldUseThreads(containerId, mailboxContext))
    }

    /**
     * Lists the folder directory type, then the message, thread representation and meta-thread
     * types, each in both directory and item form.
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

    /**
     * All three conditions must hold, and they short-circuit from left to right, so the preference
     * lookup runs only for an incoming folder with threadingEnabled true. A non-incoming folder id
     * returns false at once. The parameter named context shadows the field, so this.context is
     * needed to reach the Android Context.
     */
    private fun shouldUseThreads(folderId: Long, context: MailboxContext): Boolean = MailBoxFolder.isIncoming(folderId)
            && threadingEnabled && ThreadPreferenceActivity.isMetaThreadEnabled(this.context, context.profile)
}
