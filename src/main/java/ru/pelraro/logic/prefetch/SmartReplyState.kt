/*
 * A prefetcher state whose ordinary prefetch is a smart-reply prefetch command for its mailbox.
 * Selecting a mailbox pops this state. Starting or resuming a mailbox, or selecting a message,
 * replaces it with MailListInFolderState. The companion decides whether smart replies are
 * available from configuration and the Android version.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import android.os.Build
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.PushConfigurationType
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch
import ru.pelraro.logic.cmd.prefetch.PrefetchSmartReplyCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.util.push.NotificationUpdater
import ru.pelraro.utils.TimeUtils

internal class SmartReplyState(
        stateContainer: StateContainer,
        dataManager: CommonDataManager,
        mailboxContext: MailboxContext
) : PrefetcherState(stateContainer, dataManager, mailboxContext) {

    /**
     * A new command is created on each call, with a new TimeUtils.Time instance.
     */
    override fun createOrdinaryPrefetch(): OrdinaryPrefetch? {
        return PrefetchSmartReplyCmd(dataManager.application, mailboxContext, TimeUtils.Time())
    }

    /**
     * These callbacks pass on the mailboxContext argument, which shadows the mailbox this state
     * was built with.
     */
    override fun onMailboxSelected(mailboxContext: MailboxContext) = pop(mailboxContext)

    override fun onMailboxStarted(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        replace(MailListInFolderState(container, dataManager, mailboxContext))
    }

    override fun onMessageSelected(mailboxContext: MailboxContext, folderId: Long, mode: StateContainer.Mode) {
        replace(MailListInFolderState(container, dataManager, mailboxContext))
    }

    override fun onMailboxResumed(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        replace(MailListInFolderState(container, dataManager, mailboxContext))
    }

    companion object {
        /**
         * Reads the current configuration on every call, then applies isEnabledFor.
         */
        @JvmStatic
        fun isSmartReplyEnabled(context: Context): Boolean {
            val configurationRepository = ConfigurationRepository.from(context)
            val configuration = configurationRepository.configuration
            val smartReplies = configuration.notificationSmartReplies
            val pushButtonTypes = configuration.pushConfigurationTypes

            return isEnabledFor(smartReplies, pushButtonTypes)
        }

        /**
         * All three conditions must hold: the smart-reply flag is on, the API level is 28 (P) or
         * higher, and some SINGLE_MESSAGE push type lists a REPLY button. For example, a single
         * SINGLE_MESSAGE type with buttons [REPLY] on API 28 gives true. An empty type list gives
         * false, because any on an empty list is false.
         */
        fun isEnabledFor(smartReplies: Configuration.NotificationSmartReplies, pushButtonTypes: List<PushConfigurationType>): Boolean {
            return smartReplies.isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    pushButtonTypes
                            .filter { it.type == NotificationUpdater.PushMessageType.SINGLE_MESSAGE }
                            .any { NotificationUpdater.PushAction.REPLY in it.buttons }
        }
    }
}
