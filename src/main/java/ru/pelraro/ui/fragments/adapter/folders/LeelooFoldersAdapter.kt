/*
 * Picks the icon for each folder entry in a folder list built on FoldersAdapter, with the item
 * layout and settings passed to the base constructor. getIconRes checks folder kinds in a fixed
 * order and falls back to a generic folder icon.
 */
package ru.pelraro.ui.fragments.adapter.folders

import android.content.Context
import com.my.mail.R
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MailBoxFolderEntry

class LeelooFoldersAdapter(
        context: Context,
        cleanListener: FoldersAdapter.FolderCleanButtonPressedListener<MailBoxFolderEntry>)
    : FoldersAdapter(context, cleanListener, R.layout.leeloo_folder_list_item, false) {

    override fun getIconRes(folder: MailBoxFolderEntry): Int {
        // The first matching branch wins, so order matters. Restricted access is checked first, so
        // a locked inbox shows the lock icon and not the inbox icon. Any folder matching none of
        // the checks gets the plain folder drawable.
        return when {
            folder.isAccessRestricted -> R.drawable.leeloo_ic_folder_lock
            MailBoxFolder.isIncoming(folder) -> R.drawable.leeloo_ic_folder_inbox
            MailBoxFolder.isSpam(folder) -> R.drawable.leeloo_ic_folder_spam
            MailBoxFolder.isSent(folder) -> R.drawable.leeloo_ic_folder_sent
            MailBoxFolder.isDraft(folder) -> R.drawable.leeloo_ic_folder_drafts
            MailBoxFolder.isTrash(folder) -> R.drawable.leeloo_ic_folder_trash
            MailBoxFolder.isAllMail(folder) -> R.drawable.leeloo_ic_folder_archive
            MailBoxFolder.isVirtualFlagged(folder) -> R.drawable.leeloo_ic_folder_flagged
            MailBoxFolder.isVirtualUnread(folder) -> R.drawable.leeloo_ic_folder_unread
            MailBoxFolder.isVirtualWithAttachments(folder) -> R.drawable.leeloo_ic_folder_attachments
            MailBoxFolder.isDiscounts(folder) -> R.drawable.ic_folder_discounts
            MailBoxFolder.isMailings(folder) -> R.drawable.leeloo_ic_folder_mailings
            MailBoxFolder.isSocials(folder) -> R.drawable.leeloo_ic_folder_users
            MailBoxFolder.isOutbox(folder) -> R.drawable.leeloo_ic_folder_outbox
            else -> R.drawable.leeloo_ic_folder
        }
    }
}
