package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import com.my.mail.R

import ru.pelraro.logic.content.MailPaymentsMeta

/**
 * Holds the last payments meta and a Bundle of presenter state, which subclasses read and write.
 */
abstract class AbstractPlatePresenter : PlatePresenter {

	private var paymentsMeta: MailPaymentsMeta? = null

	private val state = Bundle()

	protected fun getPaymentsMeta(): MailPaymentsMeta? {
		return paymentsMeta
	}

	protected fun setPaymentsMeta(paymentsMeta: MailPaymentsMeta?) {
		this.paymentsMeta = paymentsMeta
	}

	protected fun getState(): Bundle {
		return state
	}

	override fun isValidMeta(meta: MailPaymentsMeta): Boolean {
		// Valid only when skin equals this presenter's messageId, isShow is set, and both URLs are
		// non-blank.
		return meta
				.takeIf { meta.skin == messageId }
				?.takeIf { meta.isShow }
				?.takeIf { !meta.paymentURL.isBlank() }
				?.takeIf { !meta.detailedURL.isBlank() } != null
	}

	override fun onRequestFailed() {
		plateView.showErrorRes(R.string.mailview_plate_update_payment_status_failed)
		// An error message is shown first, then the state is cleared, so the plate goes back to
		// its default state.
		resetState()
	}
}
