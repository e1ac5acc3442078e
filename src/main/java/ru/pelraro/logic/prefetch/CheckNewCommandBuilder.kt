/*
 * Builds the background sync commands that check one mailbox for new mail. buildCommandsWith adds
 * a messages command only when neither thread restriction applies. It then adds a folder command
 * group when collectFolderIds returns any ids. Both commands come from SyncCommandBuilder with the
 * BACKGROUND initiator, and the returned list can hold zero, one or two commands.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity
import ru.pelraro.utils.Locator

class CheckNewCommandBuilder(
    private val context: Context,
    private val mailboxContext: MailboxContext) {

    /**
     * Built fresh on every read, always with the fixed arguments 0L, 0 and 60.
     */
    private val loadNextParams: LoadMailsParams<Long>
        get() = LoadMailsParams(mailboxContext, 0L, 0, 60)

    fun buildCommands(): List<Command<*, *>> {
        val loadParams = loadNextParams
        return buildCommandsWith(loadParams)
    }

    /**
     * Order is fixed: the messages command, when present, always comes before the folder group.
     */
    fun buildCommandsWith(loadParams: LoadMailsParams<Long>): List<Command<*, *>> {
        val commands = ArrayList<Command<*, *>>()
        // Either restriction alone suppresses the messages command, but folder ids are still
        // collected below.
        if (!isLoginRestricted && !isSyncRestricted) {
            commands += createMessagesCommand(loadParams)
        }
        val folderIds = collectFolderIds()
        if (folderIds.isNotEmpty()) {
            commands += createFoldersCommand(folderIds)
        }
        return commands
    }

    /**
     * True when meta threads are on for this profile or the mailbox has the common mail list
     * feature; collectFolderIds reads it too.
     */
    private val isSyncRestricted: Boolean
        get() = ThreadPreferenceActivity.isMetaThreadEnabled(context, mailboxContext.profile) ||
                mailboxContext.hasFeature(MailFeature.commonMailListFeature, context)

    private val isLoginRestricted: Boolean
        get() {
            val profile = mailboxContext.profile
            return ThreadPreferenceActivity.isThreadEnabledForLogin(context, profile.login)
        }

    private fun createMessagesCommand(loadParams: LoadMailsParams<Long>): Command<*, *> {
        return SyncCommandBuilder.obtain(context)
                .withInitiator(RequestInitiator.BACKGROUND)
                .messagesCommand(loadParams)
    }

    private fun createFoldersCommand(folderIds: List<Long>): Command<*, *> {
        return SyncCommandBuilder.obtain(context)
                .withInitiator(RequestInitiator.BACKGROUND)
                .prefetchCheckNewCommandGroup(mailboxContext, folderIds)
    }

    /**
     * Example: with multi-account and meta threads on and configured ids [5, 7], this returns [5,
     * 7, 0]. With only the common mail list feature it returns [0]. With neither it returns an
     * empty list, so no folder command is built.
     */
    private fun collectFolderIds(): List<Long> {
        val list = ArrayList<Long>()
        // The repository is looked up through Locator on every call, so configuration changes are
        // seen on the next build.
        val configuration = Locator.from(context).locate(ConfigurationRepository::class.java).configuration
        if (configuration.isMultiAccountEnabled &&
            ThreadPreferenceActivity.isMetaThreadEnabled(context, mailboxContext.profile)) {
            list.addAll(configuration.metaThreadsFolderIds)
        }
        if (isSyncRestricted) {
            list.add(0L)
        }
        return list
    }
}
