/*
 * Runs an SDK sign-in on behalf of a calling client. login() looks up active accounts through
 * GetActiveAccounts on the request arbiter, and ValidationObserver passes the result back on the
 * main thread through the SdkAuthListener callbacks. onAccountsReceived either picks an account or
 * asks the view to show a list or an empty selection. selectAccount then either starts the web
 * OAuth flow after cookie sanitizing, or exchanges the account's token for an auth code and
 * finishes the view with a result code. stop() drops the view and detaches the pending lookup, so
 * later callbacks change nothing.
 */
package ru.pelraro.ui.auth

import android.accounts.Account
import android.app.Activity
import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.auth.AccountsForSdkAuthProvider
import ru.pelraro.auth.AuthenticatorConfig
import ru.pelraro.auth.GetActiveAccounts
import ru.pelraro.auth.GetActiveAccounts.Result.Status
import ru.pelraro.auth.SdkAuthListener
import ru.pelraro.auth.SdkAuthPresenter
import ru.pelraro.auth.sdk.MailRuSdkServiceActivity
import ru.pelraro.auth.sdk.OAuthParams
import ru.pelraro.logic.auth.GetAuthCodeByAccessTokenCommand
import ru.pelraro.logic.navigation.CookieSanitizeManagerImpl
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "MailSdkAuthPresenter")
class MailSdkAuthPresenter(
    private val oAuthParams: OAuthParams, private val accountName: String?,
    private var view: SdkAuthPresenter.View?,
    val context: Context
) : SdkAuthListener,
    SdkAuthPresenter {
    /**
     * Assigned in the init block at the bottom of the class, and every command here executes
     * through it.
     */
    private val requestArbiter: RequestArbiter
    /**
     * Written only by onAccountsReceived, so the silent token path in selectAccount needs an
     * INTERNAL lookup result first.
     */
    private var internalLogin = false

    // Kept so the pending account lookup can be detached from this presenter in stop()
    private var validationObserver: ValidationObserver? = null
    /**
     * The observer is stored before the lookup starts, so stop() can detach it while the lookup is
     * still pending.
     */
    override fun login(incomingClientPackage: String) {
        view?.hideProgress()
        val observer = ValidationObserver(this)
        validationObserver = observer
        GetActiveAccounts(context, incomingClientPackage, oAuthParams).execute(requestArbiter)
            .observe(Schedulers.mainThread(), observer)
    }

    public override fun selectAccount(account: Account) {
        val authenticatorConfig = AuthenticatorConfig.getInstance()
        // Example: with the config active and internalLogin true the auth code is requested by
        // token, and with any other combination the web OAuth flow runs.
        if (authenticatorConfig.isActive().not() || internalLogin.not()) {
            startOAuthFlow(account)
        }else{
            view?.hideProgress()
            requestAuthCodeByToken(account.name)
        }
    }

    @Analytics
    private fun startOAuthFlow(account: Account) {
        val cookieSanitizeManager = CookieSanitizeManagerImpl(context)
        // Runs once sanitizeAsync completes, then calls sanitize for the same account name before
        // handing the account to the view.
        val successRunnable: () -> Unit = {
            cookieSanitizeManager.sanitize(account.name)
            view?.showError()
            view?.showSelectedAccount(account)
        }
        cookieSanitizeManager.sanitizeAsync(account.name, oAuthParams.authUrl, successRunnable)
        val params: MutableMap<String, String> = LinkedHashMap()
        params["Action"] = "oauth_webview"
        // Analytics events are skipped when the context is a DummyContext, and the same check
        // guards the silent_code event.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("MRSDKAuth_Event", params)
        }
    }

    @Analytics
    private fun requestAuthCodeByToken(accountName: String) {
        val params = GetAuthCodeByAccessTokenCommand.Params(oAuthParams.clientId, accountName)
        val getAuthCodeCommand = GetAuthCodeByAccessTokenCommand(context, params)
        val command = AuthorizedCommandImpl.create(context, accountName, null, getAuthCodeCommand)
        // Results arrive on the main thread in AuthCodeExchangeObserver, which turns them into an
        // activity result.
        command.execute(requestArbiter)
            .observe(Schedulers.mainThread(), AuthCodeExchangeObserver())
        val params1: MutableMap<String, String> = LinkedHashMap()
        params1["Action"] = "silent_code"
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("MRSDKAuth_Event", params1)
        }
    }

    /**
     * After this, the view calls become no-ops through safe calls, and a late account lookup
     * result is dropped by the detached observer.
     */
    override fun stop() {
        view = null
        if (validationObserver != null) {
            validationObserver!!.detachListener()
        }
    }

    override fun onSdkAuthStarted() {
        view?.showProgress()
    }

    override fun onAccountsReceived(accounts: List<Account>, isInternalLogin: Boolean) {
        this.internalLogin = isInternalLogin
        LOG.i(
            "MailRuAuthSDK",
            "get suitable accounts for login  $accounts"
        )
        // The constructor's accountName wins over the received list when it passes
        // isMailAccountName. Otherwise, one account is auto-selected, two or more are shown as a
        // list, and zero gives showSelectedAccount(null).
        if (AccountsForSdkAuthProvider(context).isMailAccountName(accountName)) {
            selectAccount(Account(accountName!!, "ru.pelraro"))
        } else if (accounts.size == 1) {
            selectAccount(accounts[0])
        } else if (accounts.size > 1) {
            view?.showError()
            view?.showAccounts(accounts)
        } else {
            view?.showError()
            view?.showSelectedAccount(null)
        }
    }

    override fun onSdkAuthFinished() {
        view?.hideProgress()
    }

    /**
     * Keeps the listener nullable so detachListener can cut it off, and every callback checks it
     * before use.
     */
    private class ValidationObserver(listener: SdkAuthListener?) :
        ObservableFuture.Observer<Any> {
        private var listener: SdkAuthListener? = null

        init {
            this.listener = listener
        }

        override fun onDone(obj: Any?) {
            // Assumes the future yields a GetActiveAccounts.Result, and a null result is ignored
            // by handleResult.
            handleResult(obj as GetActiveAccounts.Result?)
        }

        private fun hasListener(): Boolean {
            return listener != null
        }

        override fun onCancelled() {
            if (hasListener()) {
                listener!!.onSdkAuthFinished()
            }
        }

        override fun onError(ex: Exception) {
            if (hasListener()) {
                listener!!.onSdkAuthFinished()
            }
        }

        fun detachListener() {
            listener = null
        }

        fun handleResult(result: GetActiveAccounts.Result?) {
            if (hasListener() && result != null) {
                // A null or unlisted status throws, and UNKNOWN_CLIENT only signals that the SDK
                // auth has started.
                when (result.status ?: throw IllegalStateException()) {
                    Status.UNKNOWN_CLIENT -> listener!!.onSdkAuthStarted()
                    Status.INTERNAL -> listener!!.onAccountsReceived(result.accounts, true)
                    Status.NOT_INTERNAL -> listener!!.onAccountsReceived(result.accounts, false)
                    else -> throw IllegalStateException()
                }
            }
        }
    }

    /**
     * An inner class so it can reach view. It is not detached by stop(), but a nulled view
     * silences it.
     */
    private inner class AuthCodeExchangeObserver : ObservableFuture.Observer<Any?> {
        override fun onDone(any: Any?) {
            view?.showError()
            // On OK, the data goes into the result intent when it is a String and is null
            // otherwise. Any other status ends with RESULT_FIRST_USER, the same as onError.
            if (any is CommandStatus.OK<*>) {
                view?.finishWithResult(
                    Activity.RESULT_OK,
                    MailRuSdkServiceActivity.createResultIntent(any.getData() as? String, null)
                )
            } else {
                view?.finishWithResult(Activity.RESULT_FIRST_USER, null)
            }
        }

        override fun onCancelled() {
            view?.finishWithResult(Activity.RESULT_CANCELED, null)
        }

        override fun onError(ex: Exception) {
            view?.finishWithResult(Activity.RESULT_FIRST_USER, null)
        }
    }

    companion object {
        private val LOG = Log.getLog(MailSdkAuthPresenter::class.java)
    }

    /**
     * Runs after the constructor properties are set, so context is available to Locator here.
     */
    init {
        requestArbiter = Locator.locate(context, RequestArbiter::class.java)
    }
}
