/*
 * Connects a MailViewFragment to a PlatePresenter by acting as both its view and its info
 * provider. View commands go to the plate, and they do nothing while plate is null. Message data
 * is read from the fragment. Updates are requested by posting a RequestPaymentMetaEvent, whose
 * failure path returns here through notifyRequestFailed. State saving and restoring, refreshing
 * and failures are all handed on to the presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import androidx.annotation.StringRes

import ru.pelraro.arbiter.SuccessObserver
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.NavigatorPendingAction
import ru.pelraro.logic.navigation.executor.AppContextExecutor
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.util.reporter.AppErrorReporter
import ru.pelraro.util.reporter.BaseAppReporter
import ru.pelraro.utils.Locator

abstract class AbstractPlateDelegate(protected val fragment: MailViewFragment) : PlatePresenter.InfoProvider, PlatePresenter.View {

	protected abstract val plate: AbstractPlate?
	protected abstract val presenter: PlatePresenter

	/**
	 * A null plate counts as not shown.
	 */
	override val isPlateShown: Boolean
		get() = plate?.visibility == android.view.View.VISIBLE

	// A missing plate counts as not expanded.
	override val isPlateExpanded: Boolean
		get() = plate?.isExpanded() ?: false

	override fun expandPlate() {
		plate?.expand()
	}

	override fun collapsePlate() {
		plate?.collapse()
	}

	override fun getPaymentsMeta(): MailPaymentsMeta? {
		return fragment.mailPaymentsMeta
	}

	override fun getMessageId(): String {
		return fragment.messageId
	}

	override fun requestPaymentMeta() {
		// The event is posted asynchronously. It either reloads the header info or reports failure
		// to the plates that are shown.
		val event = RequestPaymentMetaEvent(fragment, getMessageId(), fragment.headerInfo.folderId, fragment.headerInfo.threadId)
		fragment.accessorComponent.postEvent(event)
	}

	override fun openInBrowser(url: String) {
		val context = fragment.context
		// The URL is resolved to a navigator action off the caller's path, and the action runs on
		// the main thread; only the success result is handled.
		Locator.from(context).locate(Navigator::class.java).findAction(url).observe(Schedulers.mainThread(), object : SuccessObserver<NavigatorPendingAction>() {
			override fun onDone(result: NavigatorPendingAction) {
				result.execute(AppContextExecutor(context))
			}
		})
	}

	override fun showErrorRes(@StringRes messageRes: Int) {
		AppErrorReporter.getInstance(fragment.context).createBuilder()
				.withMessage(messageRes)
				.withPeriod(BaseAppReporter.Period.LONG)
				.build()
				.show()
	}

	fun saveState(outState: Bundle) {
		presenter.saveState(outState)
	}

	fun restoreState(state: Bundle) {
		presenter.restoreState(state)
	}

	/**
	 * Only refreshes the presenter state. It does not detach the view.
	 */
	fun refreshPlate() {
		presenter.refreshState()
	}

	/**
	 * Called by RequestPaymentMetaEvent only for plates whose isPlateShown is true.
	 */
	fun notifyRequestFailed() {
		presenter.onRequestFailed()
	}
}
