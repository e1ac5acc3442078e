/*
 * Decides, for one opened mail message, which toolbar actions are enabled and with what title and
 * action value. buildResolution packs the header, content and per-message flags into a
 * ResolveContext, then passes the fixed id-to-resolver map to the inherited resolve. resolve asks
 * each resolver for visibility and, only for visible ones, a title and an action. Each nested
 * resolver encodes one item's rule from the folder id, feature switches, configuration and message
 * content, and several of them consult the data manager from MenuItemResolver. Paired items such
 * as spam/unspam and mute/unmute reuse one class with a flag, so at most one item of each pair is
 * enabled.
 */
package ru.pelraro.ui.fragments.mailbox.menu

import android.content.Context
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.converter.CategoryViewModelConverter
import ru.pelraro.logic.header.HeaderInfo
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel
import ru.pelraro.ui.fragments.mailbox.category.SelectCategoryPresenter
import ru.pelraro.util.BuildVariantHelper
import ru.pelraro.util.DarkThemeUtils

class MailViewMenuBuilder(private val context: Context) : Resolution.Builder<MailViewMenuBuilder.ResolveContext>() {

    /**
     * Immutable bundle of inputs shared by every resolver in one resolution; equals and hashCode
     * cover all six fields, so equal inputs give equal contexts.
     */
    class ResolveContext(private val mailHeader: HeaderInfo,
                         private val content: MailMessageContent?,
                         private val senderMuted: Boolean,
                         private val changeRemindAllowed: Boolean,
                         private val darkThemeEnabled: Boolean,
                         private val amp: Boolean) {
        fun getHeader(): HeaderInfo = mailHeader
        fun getContent(): MailMessageContent? = content
        fun isSenderMuted(): Boolean = senderMuted
        fun couldChangeLetterRemind(): Boolean = changeRemindAllowed
        fun isMailDarkThemeEnabled(): Boolean = darkThemeEnabled
        fun isAmp(): Boolean = amp

        /**
         * The outbox test and the folder id both come from the header, so folder-based rules never
         * look at content.
         */
        fun isOutbox(): Boolean = MailBoxFolder.isOutbox(mailHeader.folderId)
        fun getFolderId(): Long = mailHeader.folderId

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResolveContext) return false
            return mailHeader == other.mailHeader
                    && content == other.content
                    && senderMuted == other.senderMuted
                    && changeRemindAllowed == other.changeRemindAllowed
                    && darkThemeEnabled == other.darkThemeEnabled
                    && amp == other.amp
        }

        override fun hashCode(): Int {
            var result = mailHeader.hashCode()
            result = 31 * result + (content?.hashCode() ?: 0)
            result = 31 * result + (if (senderMuted) 1 else 0)
            result = 31 * result + (if (changeRemindAllowed) 1 else 0)
            result = 31 * result + (if (darkThemeEnabled) 1 else 0)
            result = 31 * result + (if (amp) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ResolveContext(mailHeader=$mailHeader, content=$content, isSenderMuted=$senderMuted, couldChangeLetterRemind=$changeRemindAllowed, isMailDarkThemeEnabled=$darkThemeEnabled, isAmp=$amp)"
        }
    }

    class SpamBaseAction(context: Context, private val unspam: Boolean) : MenuItemResolver<ResolveContext>(context) {
        /**
         * The branches are checked in order. The outbox and folder ids 500000, 500001 and 500006
         * hide both items, folder 950 enables only the unspam item, and any other folder enables
         * only the spam item. For example, in folder 950 unspam true reaches the fifth branch and
         * is visible while unspam false is hidden; in folder 42, unspam false reaches !unspam and
         * is visible.
         */
        override fun isVisible(resolveContext: ResolveContext): Boolean = when {
            resolveContext.isOutbox() -> false
            resolveContext.getFolderId() == 500000L -> false
            resolveContext.getFolderId() == 500001L -> false
            resolveContext.getFolderId() == 500006L -> false
            resolveContext.getFolderId() == 950L -> unspam
            !unspam -> true
            else -> false
        }
    }

    class ChangeCategoryAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // Configuration is read on every call, before the feature check, so it is fetched even
            // when the feature is off.
            val configuration = ConfigurationRepositoryImpl.getInstance(context).configuration
            val categoryChangeBehavior = configuration.categoryChangeBehavior
            return if (hasChangeCategoryFeature(resolveContext.getHeader())) {
                // Messages whose category view model is NO_CATEGORY are shown when
                // visibleViewTypes contains DOTS; any other category type is shown when
                // hiddenViewTypes contains DOTS.
                when (getCategoryViewModel(resolveContext.getHeader()).type) {
                    SelectCategoryPresenter.View.ViewModel.Type.NO_CATEGORY ->
                        categoryChangeBehavior.visibleViewTypes.contains(Configuration.CategoryChangeBehavior.ViewType.DOTS)
                    else ->
                        categoryChangeBehavior.hiddenViewTypes.contains(Configuration.CategoryChangeBehavior.ViewType.DOTS)
                }
            } else {
                false
            }
        }

        private fun hasChangeCategoryFeature(info: HeaderInfo): Boolean {
            // The message's folder id is passed along with the context into the feature check.
            return dataManager.isFeatureEnabled(MailFeature.changeCategoryFeature,
                    MailFeature.ChangeCategoryParams(context, info.folderId))
        }

        private fun getCategoryViewModel(info: HeaderInfo): CategoryViewModel {
            return CategoryViewModelConverter.convert(info, context)
        }
    }

    class AttachmentsAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // Missing content counts as zero attachments. The item needs at least two, so a single
            // attachment hides it. The same rule serves both the save-all and share-all entries.
            return (resolveContext.getContent()?.attachCount ?: 0) >= 2
        }
    }

    class RedirectAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // Hidden in the outbox even when the feature is on.
            return dataManager.isFeatureEnabled(MailFeature.redirectFeature) && !resolveContext.isOutbox()
        }
    }

    class SaveToCloudAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // All three must hold; a null content counts as zero attachments and hides the item.
            return dataManager.isFeatureEnabled(MailFeature.saveToCloudFeature)
                    && BuildVariantHelper.isCloudAvailable()
                    && (resolveContext.getContent()?.attachCount ?: 0) > 0
        }

        override fun getTitle(resolveContext: ResolveContext): CharSequence? {
            // resolve asks for the title only when isVisible is true, which needs content with at
            // least one attachment, so the null branch is not reached through resolve. The plural
            // form is chosen from attachCount.
            return resolveContext.getContent()?.let { content ->
                context.resources.getQuantityString(R.plurals.save_attachments_to_cloud, content.attachCount)
            }
        }
    }

    class MoveAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            return !resolveContext.isOutbox()
        }
    }

    class MuteAction(context: Context, private val mute: Boolean) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            val configuration = ConfigurationRepository.getInstance(context).configuration
            // Infix xor binds tighter than &&, so this reads flag && (muted xor mute). With the
            // configuration flag on, the mute item (mute true) shows only for an unmuted sender
            // and the unmute item (mute false) only for a muted one. With the flag off, neither
            // shows.
            return configuration.isDebugLoggingEnabled && resolveContext.isSenderMuted() xor mute
        }
    }

    class ArchiveAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // Archive is offered wherever it is available except the outbox; whether the item
            // carries action 0 is decided separately in getAction.
            return dataManager.isArchiveAvailable && !resolveContext.isOutbox()
        }

        /**
         * Action 0 is set only when the archive setting is off; otherwise null.
         */
        override fun getAction(resolveContext: ResolveContext): Int? {
            return 0.takeIf { !dataManager.isArchiveEnabled }
        }
    }

    class DeleteAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // Delete is visible in every context, so its item is always enabled.
            return true
        }

        /**
         * Action 0 only with archive available, the archive setting on and not in outbox, the reverse
         * setting condition from ArchiveAction.
         */
        override fun getAction(resolveContext: ResolveContext): Int? {
            return 0
                    .takeIf {
                        dataManager.isArchiveAvailable
                                && !resolveContext.isOutbox()
                                && dataManager.isArchiveEnabled
                    }
        }
    }

    class UnsubscribeAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            return isUnsubscribeAvailable(resolveContext.getHeader(), resolveContext.getContent())
        }

        fun isUnsubscribeAvailable(mailHeader: HeaderInfo, content: MailMessageContent?): Boolean {
            // All four conditions are computed before they are combined, so the feature lookup
            // runs even when another check already fails.
            val notSingle = !isSingleMessageHeader(mailHeader)
            val featureAvailable = dataManager.isFeatureEnabled(MailFeature.unsubscribeFeature, context)
            // A null content or a null categoriesMeta counts as not a newsletter.
            val isNewsLetter = content?.categoriesMeta?.contains(MailItemTransactionCategory.NEWS_LETTER) ?: false
            val notSpecialFolder = isNotSpecialFolder(mailHeader)
            return notSingle && featureAvailable && isNewsLetter && notSpecialFolder
        }

        /**
         * A header counts as single only when it is neither comparable with a mail message nor has
         * multiple messages; unsubscribe requires the opposite.
         */
        private fun isSingleMessageHeader(info: HeaderInfo) = !info.isComparableWithMailMessage && !info.hasMultipleMessages()

        /**
         * Folder ids 950, 500002, 500001 and -1 are excluded outright; any other folder qualifies
         * unless it is the outbox.
         */
        private fun isNotSpecialFolder(info: HeaderInfo) = when (info.folderId) {
            950L,
            500002L,
            500001L,
            -1L -> false
            else -> !MailBoxFolder.isOutbox(info.folderId)
        }
    }

    class RemindLetterAction(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // Visibility depends only on the reminder feature, not on the message.
            return isRemindFeatureEnabled()
        }

        override fun getTitle(resolveContext: ResolveContext): CharSequence? {
            // When the reminder can be changed, the title switches to the change-date string;
            // otherwise the plain remind string is used.
            val stringRes = when {
                resolveContext.couldChangeLetterRemind() -> R.string.action_change_remind_letter_date
                else -> R.string.remind_of_letter
            }
            return context.getString(stringRes)
        }

        private fun isRemindFeatureEnabled() =
                dataManager.isFeatureEnabled(MailFeature.reminderFeature, context)
    }

    class ToggleLetterDarkMode(context: Context) : MenuItemResolver<ResolveContext>(context) {
        override fun isVisible(resolveContext: ResolveContext): Boolean {
            // Shown only when the dark theme config is enabled, the dark theme is currently active
            // and the message is not AMP.
            return with(DarkThemeUtils(context).darkThemeConfig) {
                enabled && DarkThemeUtils.isDarkThemeActive(context) && !resolveContext.isAmp()
            }
        }

        override fun getTitle(resolveContext: ResolveContext): CharSequence? {
            // The title follows the message's current state: the disable text when its dark theme
            // is on, the enable text when it is off.
            return context.getString(if (resolveContext.isMailDarkThemeEnabled())
                R.string.action_disable_dark_theme
            else
                R.string.action_enable_dark_theme)
        }
    }

    /**
     * Keys are toolbar menu item ids. Resolver instances are built once per builder and reused for
     * every resolution, so each one fetches its data manager lazily only once. The attachment rule
     * is instantiated separately for the save-all and share-all ids.
     */
    private val actions: Map<Int, MenuItemResolver<ResolveContext>> =
            mapOf(R.id.toolbar_mailview_action_spam to SpamBaseAction(context, false),
                    R.id.toolbar_mailview_action_unspam to SpamBaseAction(context, true),
                    R.id.toolbar_mailview_action_change_cat to ChangeCategoryAction(context),
                    R.id.toolbar_mailview_action_save_all_attachments to AttachmentsAction(context),
                    R.id.toolbar_mailview_action_share_all_attachments to AttachmentsAction(context),
                    R.id.toolbar_mailview_action_redirect to RedirectAction(context),
                    R.id.toolbar_mailview_action_save_to_cloud to SaveToCloudAction(context),
                    R.id.toolbar_mailview_action_move to MoveAction(context),
                    R.id.toolbar_mailview_action_mute to MuteAction(context, true),
                    R.id.toolbar_mailview_action_unmute to MuteAction(context, false),
                    R.id.toolbar_mailview_action_archive to ArchiveAction(context),
                    R.id.toolbar_mailview_action_delete to DeleteAction(context),
                    R.id.toolbar_mailview_action_unsubscribe to UnsubscribeAction(context),
                    R.id.toolbar_mailview_action_remind to RemindLetterAction(context),
                    R.id.toolbar_mailview_action_toggle_dark_mode to ToggleLetterDarkMode(context))

    fun buildResolution(mailHeader: HeaderInfo,
                        content: MailMessageContent?,
                        isSenderMuted: Boolean,
                        couldChangeLetterRemind: Boolean,
                        isMailDarkThemeEnabled: Boolean,
                        isAmp: Boolean): Resolution {
        // A fresh context is made per call, and every id in actions ends up in the returned
        // Resolution, enabled or not.
        val resolveContext = ResolveContext(mailHeader, content, isSenderMuted,
                couldChangeLetterRemind, isMailDarkThemeEnabled, isAmp)
        return resolve(actions, resolveContext)
    }
}
