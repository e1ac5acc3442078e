/*
 * Defines the contract of a payment plate. The presenter drives a View that can show, expand and
 * collapse the plate and report errors. The presenter reads message data through an InfoProvider,
 * which also asks for fresh payment meta.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import androidx.annotation.StringRes

import ru.pelraro.logic.content.MailPaymentsMeta

interface PlatePresenter {

	val plateView: View
	/**
	 * AbstractPlatePresenter.isValidMeta accepts only meta whose skin equals this value.
	 */
	val skin: String
	val currentMerchantId: String?

	fun showPlate()
	fun onPlateSeen()
	fun toggleExpanded()
	fun onUpdateStatusClicked()
	fun onPaymentReceiptClicked()
	fun onFindOutMoreClicked()
	fun stopPulsarPromotion()
	fun saveState(outState: Bundle)
	fun restoreState(state: Bundle)
	fun isValidMeta(meta: MailPaymentsMeta): Boolean
	fun onRequestFailed()
	fun refreshState()

	interface View {

		val isPlateShown: Boolean
		val isPlateExpanded: Boolean
		fun expandPlate()
		fun collapsePlate()
		fun showPulsar()
		fun showErrorRes(@StringRes messageRes: Int)
		fun openInBrowser(url: String)
	}

	interface InfoProvider {

		fun getMessageId(): String
		fun getPaymentsMeta(): MailPaymentsMeta?
		fun requestPaymentMeta()
	}
}
