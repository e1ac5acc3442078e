/*
 * Asks the data manager to refresh payment meta for one message. On success, the fragment's header
 * info is reloaded. On failure, every shown plate delegate is told.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.FragmentAccessEvent
import ru.pelraro.ui.fragments.mailbox.MailViewFragment

class RequestPaymentMetaEvent(fragment: MailViewFragment, private val messageId: String, private val folderId: Long, private val threadId: String?) : FragmentAccessEvent<MailViewFragment, DataManager.OnCompleteStatusListener>(fragment) {

	@Throws(AccessibilityException::class)
	override fun access(holder: AccessCallBackHolder) {
		// Nothing is requested while dataManager is null; this event is passed in as the
		// completion callback.
		dataManager?.requestPaymentMetaUpdate(messageId, folderId, threadId, this)
	}

	override fun getCallHandler(fragment: MailViewFragment): DataManager.OnCompleteStatusListener {
		return object : DataManager.OnCompleteStatusListener {
			override fun onCompleteSucceeded() {
				owner?.loadHeaderInfo()
			}

			/**
			 * The plate on screen, whose update it was, shows the error and leaves its progress.
			 */
			override fun onCompleteFailed() {
				owner?.run {
					// Only delegates whose plate is visible are notified, so hidden plates show no
					// error.
					listOf(receiptDelegate, abandonedCartDelegate, finesDelegate, mobilesPaymentDelegate)
							.filter { it.isPlateShown }.forEach { it.notifyRequestFailed() }
				}
			}
		}
	}

	companion object {

		private const val serialVersionUID = 3820812600215327330L
	}
}
