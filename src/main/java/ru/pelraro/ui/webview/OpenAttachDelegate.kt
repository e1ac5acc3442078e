/*
 * Opens one attachment of a letter in the gallery on behalf of a payment presenter.
 * loadMessageContent posts an access event that asks the presenter's data manager for the message
 * content. The event's listener hands the loaded content and the requested attach ID back to the
 * presenter, or reports the failure to it. openAttachmentGallery builds the gallery intent from
 * that content, and a missing attachment ends in the generic unknown-error message.
 */
package ru.pelraro.ui.webview

import android.content.Context
import android.content.Intent
import com.my.mail.R
import ru.pelraro.data.cmd.database.SelectMailContent
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.Attach
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity
import ru.pelraro.ui.fragments.mailbox.PresenterAccessEvent
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.reporter.AppReporter
import java.io.Serializable

@LogConfig(logTag = "OpenAttachDelegate", logLevel = Level.D)
class OpenAttachDelegate(private val presenter: PayFromLetterPresenter, private val context: Context) {

    companion object {
        private val log: Log = Log.getLog(OpenAttachDelegate::class.java)
    }

    fun loadMessageContent(messageId: String, attachId: String) {
        // Loading is asynchronous through the presenter's accessor component; the result arrives
        // through the call handler of LoadMessageContentEvent, not as a return value.
        presenter.accessorComponent.postEvent(LoadMessageContentEvent(presenter, messageId, attachId))
    }

    fun openAttachmentGallery(content: MailMessageContent, targetAttachId: String) {
        val mailAccount = CommonDataManager.from(context).getCurrentLogin()

        val attachIntent = Intent(context, AttachmentGalleryActivity::class.java)
        // Only attachments with ATTACHMENT disposition are searched, and they are matched by
        // partId.
        val attaches = content.getAttachList(Attach.Disposition.ATTACHMENT)
        val mailAttach = attaches.firstOrNull { it.partId == targetAttachId }
        // When no part matches, the error is logged with the number of attachments searched and
        // the user sees the generic error; no activity starts.
        if (mailAttach == null) {
            log.e("Attach with ID = $targetAttachId not found! Total attaches count: ${attaches.size}")
            showUnknownError()
            return
        }

        // Only the one matched attach is passed, so every position extra is 0, while
        // attachments_count still carries the letter's total count.
        attachIntent.putExtra("visible_attachments", AttachPagerAdapter.AttachHolder(mailAttach, null, true) as Serializable)
        attachIntent.putExtra("current_visible_attach_position", 0)
        attachIntent.putExtra("mail_id", content.id)
        attachIntent.putExtra("mail_account", mailAccount)
        attachIntent.putExtra("folder_id", content.folderId)
        attachIntent.putExtra("from", content.from)
        attachIntent.putExtra("start_position", 0)
        attachIntent.putExtra("attachments_count", content.attachCount)
        attachIntent.putExtra("first_visible_position", 0)
        // CLEAR_TOP brings back an existing gallery in the task instead of stacking another, and
        // NO_ANIMATION suppresses the transition.
        attachIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
        context.startActivity(attachIntent)
    }

    /**
     * Does not reload; it only shows the generic error.
     */
    fun showOpenAttachError() {
        showUnknownError()
    }

    private fun showUnknownError() {
        AppReporter.getInstance(context).createBuilder().withMessage(R.string.unknown_error).show()
    }

    /**
     * Keeps attachId so the result callback can hand it back to the presenter together with the
     * loaded content.
     */
    private class LoadMessageContentEvent(presenter: PayFromLetterPresenter, private val messageId: String, private val attachId: String)
        : PresenterAccessEvent<PayFromLetterPresenter, DataManager.GetMailMessageContentListener>(presenter) {

        @Throws(AccessibilityException::class)
        override fun access(holder: AccessCallBackHolder) {
            // The event itself is passed to the data manager with the holder, and content type
            // EMPTY is requested; the method is declared to throw AccessibilityException, which it
            // leaves to its caller.
            ownerOrThrow.getDataManager().loadMessageContent(holder, messageId, this,
                    RequestInitiator.STANDARD, SelectMailContent.ContentType.EMPTY)
        }

        /**
         * Maps the data manager's result onto the presenter: success opens the content for the
         * stored attachId, and failure calls onAttachContentError.
         */
        override fun getCallHandler(owner: PayFromLetterPresenter): DataManager.GetMailMessageContentListener {
            return object: DataManager.GetMailMessageContentListener{
                override fun onMessageContentLoaded(content: MailMessageContent) {
                    owner.openAttachContent(content, attachId)
                }

                /**
                 * On failure the presenter reports the error through onAttachContentError.
                 */
                override fun onMessageContentFailed() {
                    owner.onAttachContentError()
                }
            }
        }
    }
}
