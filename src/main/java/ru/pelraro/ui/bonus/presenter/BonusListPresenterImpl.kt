/*
 * Runs one bonus download at a time. loadBonuses cancels the previous download, shows Loading, and
 * starts the fetching command group on the request arbiter; results come back on the main thread
 * to LoadObserver. The cache is used only when the bonus manager holds bonuses for the profile's
 * login. detachView drops the view and cancels the download, so a late result renders nothing.
 */
package ru.pelraro.ui.bonus.presenter

import android.content.Context
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.database.SerialCommand
import ru.pelraro.logic.bonus.BonusFetchingCommandGroup
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

/**
 * Shows loading, then the bonuses or an error. The bonuses come from the mailbox's cache when it
 * holds some, else from the server; a failed download gives no bonuses (null) and so the error.
 */
@LogConfig(logLevel = Level.D, logTag = "BonusListPresenterImpl")
class BonusListPresenterImpl(view: BonusListPresenter.View, private val context: Context) : BonusListPresenter {

    private var view: BonusListPresenter.View? = view
    private var loading: ObservableFuture<Any>? = null

    override fun loadBonuses(mailboxContext: MailboxContext) {
        // Cancelling first means only the newest load's result can reach the view; the cancelled
        // load ends in onCancelled, which does nothing.
        loading?.cancel(true)
        view?.renderState(BonusListPresenter.State.Loading)
        val bonusManager = BonusManager.locate(context)
        val useCache = bonusManager.hasCachedBonuses(context, mailboxContext.profile.login)
        val arbiter = Locator.locate(context, RequestArbiter::class.java)
        loading = SerialCommand.of(BonusFetchingCommandGroup(context, mailboxContext, useCache))
                .execute(arbiter)
                .observe(Schedulers.mainThread(), LoadObserver())
    }

    override fun detachView() {
        view = null
        // The view is cleared before the cancel, so nothing the cancel sets off can draw on the
        // screen that went away.
        loading?.cancel(true)
        loading = null
    }

    private fun onLoaded(result: Any?) {
        // Anything but a list, null included, gives Error; a list keeps only its Bonus elements,
        // so a list with none of them gives Success with an empty list.
        val bonuses = (result as? List<*>)?.filterIsInstance<Bonus>()
        if (bonuses == null) {
            log.d("Bonuses have not been loaded")
            view?.renderState(BonusListPresenter.State.Error)
        } else {
            view?.renderState(BonusListPresenter.State.Success(bonuses))
        }
    }

    private inner class LoadObserver : ObservableFuture.Observer<Any> {
        override fun onDone(result: Any?) {
            onLoaded(result)
        }

        override fun onError(exception: Exception) {
            log.e("Failed to load bonuses", exception)
            view?.renderState(BonusListPresenter.State.Error)
        }

        override fun onCancelled() {
            // the screen went away or a newer load replaced this one
        }
    }

    companion object {
        private val log = Log.getLog(BonusListPresenterImpl::class.java)
    }
}
