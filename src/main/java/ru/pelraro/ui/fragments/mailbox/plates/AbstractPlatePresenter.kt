package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import com.my.mail.R

import ru.pelraro.logic.content.MailPaymentsMeta

/**
 * Holds the last payments meta and a Bundle of presenter state, which subclasses read and write.
 */
abstract class AbstractPlatePresenter : PlatePresenter {

	protected var paymentsMeta: MailPaymentsMeta? = null

	protected val state = Bundle()

	override fun isValidMeta(meta: MailPaymentsMeta): Boolean {
		// Valid only when the meta skin equals this presenter's skin, show is set, and both URLs are
		// non-blank.
		return meta
				.takeIf { meta.skin == skin }
				?.takeIf { meta.show }
				?.takeIf { !meta.paymentURL.isBlank() }
				?.takeIf { !meta.detailedURL.isBlank() } != null
	}

	override fun onRequestFailed() {
		plateView.showErrorRes(R.string.mailview_plate_update_payment_status_failed)
		// An error message is shown first, then the state is refreshed from the current meta.
		refreshState()
	}
}
