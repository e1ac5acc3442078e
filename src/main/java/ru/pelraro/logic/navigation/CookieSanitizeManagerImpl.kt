/*
 * Keeps a per-account copy of cleaned cookies and loads it into the WebView cookie store.
 * sanitizeAsync sends the account's currently stored cookies and a page to
 * GetSanitizedCookiesCommand. It watches the result on the main thread and writes any non-empty
 * reply back to the account's user data as one delimited string. sanitize later reads that string
 * through loadCookies and replaces every WebView cookie with the stored set. Both directions use
 * the same account key and delimiter, so the two must stay in step.
 */
package ru.pelraro.logic.navigation

import android.accounts.Account
import android.content.Context
import android.webkit.CookieManager

import java.net.HttpCookie

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.auth.Authenticator
import ru.pelraro.data.cmd.server.GetSanitizedCookiesCommand
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.serverapi.CookieSanitizeManager
import ru.pelraro.serverapi.MailCookie
import ru.pelraro.serverapi.ServerCommandBase
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "CookieSanitizeManager")
class CookieSanitizeManagerImpl(val context: Context) : CookieSanitizeManager {

    override fun sanitizeAsync(login: String, page: String, callback: () -> Unit) {
        startRefresh(login, page, callback)
    }

    /**
     * The store is cleared only when something was loaded, so an empty or missing stored value
     * leaves the current WebView cookies untouched.
     */
    override fun sanitize(login: String) {
        val cookies = loadCookies(login)
        if (cookies.isNotEmpty()) {
            CookieManager.getInstance().removeAllCookie()
            for (cookie in cookies) {
                // A stored cookie without a Domain attribute is skipped.
                val domain = cookie.domain ?: continue
                // Each cookie is set against an https URL built from its domain.
                CookieManager.getInstance().setCookie("https://$domain", cookie.toSetCookieString())
            }
        }
    }

    private fun startRefresh(login: String, page: String, callback: () -> Unit) {
        Log.getLog(CookieSanitizeManagerImpl::class).d("refresh cookies for $login")
        // The callback runs on every outcome, failure included, and only after saveCookies has
        // finished.
        fetchSanitizedCookies(login, page) { result ->
            saveCookies(result, login)
            callback()
        }
    }

    private fun saveCookies(
        result: List<String>,
        login: String
    ) {
        // An empty list stands for both a failed request and an empty reply, and in that case the
        // previously stored value is kept.
        if (result.isEmpty()) {
            reportSanitizeError()
        } else {
            val cookies = result.joinToString(separator = COOKIE_DELIMITER)
            storeCookies(login, cookies)
        }
    }

    /**
     * A null string writes nothing; saveCookies never passes null.
     */
    private fun storeCookies(login: String, cookies: String?) {
        cookies?.let {
            val account = accountFor(login)
            Authenticator.getAccountManagerWrapper(context).setUserData(account, COOKIES, cookies)
        }
    }

    @Analytics
    private fun reportSanitizeError() {
        val analyticsContext = context
        val params = LinkedHashMap<String, String>()
        // The event is not logged when the context is a DummyContext; it carries no parameters.
        if (analyticsContext !is DummyContext) {
            AnalyticsLogger.from(analyticsContext).logEvent("Sanitize_Cookie_Error", params)
        }
    }

    private fun fetchSanitizedCookies(login: String, page: String, callback: (List<String>) -> Unit) {
        val mailboxContext = BaseMailboxContext.createFromAccount(accountFor(login), context)
        // The cookies already stored for the login are sent with the request, so each refresh
        // starts from the last saved result.
        GetSanitizedCookiesCommand(context, mailboxContext, page, loadCookies(login))
            .execute(Locator.locate(context, RequestArbiter::class.java))
            .observe(Schedulers.mainThread(), object : ObservableFuture.Observer<CommandStatus<*>?> {
                override fun onDone(obj: CommandStatus<*>?) {
                    callback(extractResult(obj))
                }

                // Errors and cancellation both reach the callback as an empty list, the same as a
                // failed status.
                override fun onError(e: Exception?) {
                    callback(emptyList())
                }

                override fun onCancelled() {
                    callback(emptyList())
                }
            })
    }

    private fun extractResult(obj: Any?): List<String> {
        // Only an OK status is cast to read the command's Result; any other status, or null, gives
        // an empty list.
        return if (ServerCommandBase.statusOK(obj)) {
            val result = (obj as CommandStatus.OK<*>).data as GetSanitizedCookiesCommand.Result
            return result.cookies
        } else {
            emptyList()
        }
    }

    private fun accountFor(login: String) = Account(login, "com.my.mail")

    /**
     * Returns an empty list when the account has no stored value. Each piece between delimiters
     * goes through HttpCookie.parse, which can return several cookies and throws
     * IllegalArgumentException on a malformed piece.
     */
    fun loadCookies(login: String): List<MailCookie> {
        val account = accountFor(login)
        val list: String? = Authenticator.getAccountManagerWrapper(context).getUserData(account, COOKIES)
        val cookies: MutableList<MailCookie> = mutableListOf()
        list?.split(COOKIE_DELIMITER)?.forEach { cookieString ->
            val parsed = HttpCookie.parse(cookieString)
            parsed.forEach {
                val name = it.name
                val value = it.value
                val domain = it.domain
                val isSecure = it.secure
                // HttpOnly is a case-insensitive substring test on the whole piece, so every
                // cookie parsed from one piece gets the same flag.
                val isHttpOnly = cookieString.contains("httponly", true)
                cookies.add(MailCookie(name, value, domain, isSecure, isHttpOnly))
            }
        }
        return cookies
    }

    companion object {
        // Separates the stored cookie strings inside a single account value
        private const val COOKIE_DELIMITER = "|0xc4f3b3|"
        private const val COOKIES = "safe_cookies"
        /**
         * Returns the instance registered with the Locator instead of building a new one.
         */
        fun from(context: Context): CookieSanitizeManager {
            return Locator.from(context).locate(CookieSanitizeManager::class.java)
        }
    }
}
