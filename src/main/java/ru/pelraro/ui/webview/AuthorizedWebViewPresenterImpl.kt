/*
 * Drives an authenticated WebView screen for one login and URL. start configures the
 * WebViewInteractor with a client built from the URL handlers, JavaScript, optional event logging,
 * cookies and user agent. It loads the URL with trusted query parameters only after the login's
 * profile is found valid and made the active session. The presenter observes the client, so
 * onPageLoaded sets the title and hides the progress, and it also receives close and internal-URL
 * results from its handlers. Subclasses can change the handler list and the trusted parameters,
 * and stop makes the mailbox's own profile the active session again.
 */
package ru.pelraro.ui.webview

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.auth.Authenticator
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.WebViewEventsConfig
import ru.pelraro.data.cmd.server.TrustedUrlHostProvider
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.CookieSanitizeManagerImpl
import ru.pelraro.ui.webview.handler.CloseUrlHandler
import ru.pelraro.ui.webview.handler.InternalApiUrlHandler
import ru.pelraro.utils.UriUtils

open class AuthorizedWebViewPresenterImpl(
    protected val context: Context,
    protected val webViewInteractor: WebViewInteractor,
    private val view: AuthorizedWebViewPresenter.View,
    protected val login: String,
    private val url: String):
    AuthorizedWebViewPresenter,
    ObservableWebViewClient.Observer,
    CloseUrlHandler.ResultReceiver,
    InternalApiUrlHandler.ResultReceiver {

    private val cookieSanitizeManager = CookieSanitizeManagerImpl(context)
    /**
     * These settings are read once when the presenter is built, so configuration changes after
     * that do not affect start.
     */
    private val clearCacheOnLoad = ConfigurationRepository.from(context).configuration.isQuickActionsEnabled
    private val eventsConfig: WebViewEventsConfig = ConfigurationRepository.from(context).configuration.webViewEventsConfig
    private val eventsEnabled: Boolean = eventsConfig.isLoggingEnabled

    override fun start() {
        // Subclass handlers come first and InternalApiUrlHandler is always appended last, so with
        // first-match dispatch it only sees URLs that no earlier handler claimed.
        val urlHandlers = createUrlHandlers().toMutableList()
        urlHandlers.add((InternalApiUrlHandler(this)))

        val webViewClient = createWebViewClient(urlHandlers)
        // Registering as observer lets the presenter receive onPageLoaded from this client.
        webViewClient.addObserver(this)

        with(webViewInteractor) {
            setWebViewClient(webViewClient)
            enableJavaScript()

            if (clearCacheOnLoad) {
                researchForAutotestOnly()
            }

            if (eventsEnabled) {
                addLoggingInterface(eventsConfig)
            }


            // Progress is shown before the profile check and is hidden again either in
            // onPageLoaded or, when the profile is invalid, in runWithValidProfile.
            view.setProgressVisible(true)
            setAcceptThirdPartyCookies(thirdPartyCookiesAccepted)
            setUserAgent(appUserAgent)
            logUrlActions(url)
            runWithValidProfile {
                // The load is deferred until the profile is active, so it never runs for an
                // unknown or invalid profile.
                loadUrl(addTrustedParams(Uri.parse(url)).toString())
            }
        }
    }

    /**
     * The default list holds only CloseUrlHandler, which reports back through onClose.
     */
    protected open fun createUrlHandlers(): MutableList<UrlHandler> {
       return mutableListOf(CloseUrlHandler(this))
    }

    private fun createWebViewClient(urlHandlers: MutableList<UrlHandler>): AuthorizedWebViewClient = AuthorizedWebViewClient(urlHandlers)

    /**
     * Runs behaviour only for a known, valid profile. With cookie sanitizing on, the session
     * switch, a second synchronous sanitize and behaviour all wait for the sanitizeAsync callback;
     * otherwise they run at once. A missing or invalid profile shows an error for the login, hides
     * progress and never loads the URL.
     */
    private fun runWithValidProfile(behaviour: () -> Unit) {
        val dataManager = CommonDataManager.from(context)
        val profile = dataManager.getProfileByLogin(login)
        if (profile != null && profile.isValid(Authenticator.getAccountManagerWrapper(context))) {
            if (dataManager.isFeatureEnabled(MailFeature.sanitizeCookiesFeature, context)) {
                cookieSanitizeManager.sanitizeAsync(login, url) {
                    profile.setActiveSessionGlobally(context)
                    cookieSanitizeManager.sanitize(login)
                    behaviour()
                }
            } else {
                profile.setActiveSessionGlobally(context)
                behaviour()
            }
        } else {
            view.showError(login)
            view.setProgressVisible(false)
        }
    }

    /**
     * Read from configuration on every access, unlike the fields set at construction.
     */
    private val thirdPartyCookiesAccepted: Boolean
        get() = ConfigurationRepository.from(context).configuration.isAccountSyncEnabled

    /**
     * Appends the app marker and version to the WebView's own agent, giving for example "<default
     * agent> MRMAILAPP/android/<app_version>".
     */
    private val appUserAgent: String
        get() = webViewInteractor.getUserAgent() + " MRMAILAPP/android/" + context.getString(R.string.app_version)

    /**
     * The two checks are independent, so a URL that matches both logs two events.
     */
    private fun logUrlActions(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val config = ConfigurationRepository.from(context).configuration
            if (url!!.contains(config.cleanMasterUrl)) {
                logCleanMasterAction()
            }
            if (url.startsWith(context.getString(R.string.add_documents_url))) {
                logAddDocumentAction()
            }
        }
    }

    /**
     * Platform parameters are written into an empty builder and then merged into the query of the
     * target URI.
     */
    protected open fun addTrustedParams(uri: Uri) : Uri {
        val builder = Uri.Builder()
        TrustedUrlHostProvider(context).getPlatformSpecificParams(builder)
        return UriUtils.mergeQueryParameters(uri, builder.build())
    }

    @Analytics
    private fun logAddDocumentAction() {
        val params = linkedMapOf("Action" to "AddDocument")
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("FinePayments_Action", params)
        }
    }

    @Analytics
    private fun logCleanMasterAction() {
        val params = linkedMapOf<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Settings_CleanMaster_Action", params)
        }
    }


    /**
     * Makes the mailbox context's profile the active session again, undoing the switch that
     * runWithValidProfile made for login.
     */
    override fun stop() {
        CommonDataManager.from(context).mailboxContext.profile.setActiveSessionGlobally(context)
    }

    override fun onClose() {
        view.closeScreen()
    }

    override fun onLeaveScreen() {

    }

    /**
     * Logs each URL passed on by InternalApiUrlHandler; nothing else is done with it here.
     */
    @Analytics
    override fun onInternalUrl(@Analytics.Param url: String) {
        val params = linkedMapOf("url" to url)
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("InternalApiSkipped_Action", params)
        }
    }

    override fun onPageLoaded(url: String) {
        val webViewTitle = webViewInteractor.getTitle()
        // Falls back to the mail app label when the page has no title.
        view.setActionBarTitle(if (TextUtils.isEmpty(webViewTitle)) context.getString(R.string.app_label_mail) else webViewTitle)
        view.setProgressVisible(false)
    }

}
