/*
 * Specializes the shared login screen for the mail app. It inflates the login UI under the mail
 * login theme and, when the design feature and the remember-device setting are both on, adds a
 * back-navigating toolbar. OAuth suppression patterns from configuration pick the auth type, and
 * code-auth availability is requested only when the categories flag is set. When paused outside an
 * auth flow, the fragment may schedule a session restore for a mail-domain login.
 */
package ru.pelraro.ui.auth

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.my.mail.R
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.auth.AuthUtil
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.CodeAuthDelegate
import ru.pelraro.auth.LoginScreenFragment
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.restoreauth.LoginParams
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor
import ru.pelraro.util.BuildVariantHelper
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(
    logLevel = Level.D,
    logTag = "MailLoginScreenFragment"
)
open class MailLoginScreenFragment : LoginScreenFragment(), CodeAuthDelegate.CodeAuthAvailabilityListener {
    /**
     * Nullable cache that is cleared when the view is destroyed; null leaves nothing to clear.
     */
    private var viewCache: HashMap<Any, Any>? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cloning the inflater with a theme wrapper applies the login theme only to this
        // fragment's layout.
        val root: View? = super.onCreateView(
            inflater.cloneInContext(ContextThemeWrapper(activity, R.style.MailRuLogin_Theme)),
            parent, savedInstanceState
        )
        // This throws if the fragment is detached. The toolbar below casts root to ViewGroup, so a
        // null or non-group root would throw.
        val context = context!!
        if (isTwoStepAuthEnabled(context)) {
            val toolbar = Toolbar(context)
            toolbar.title = getString(R.string.add_your_email)
            toolbar.setBackgroundColor(Color.TRANSPARENT)
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.color_text_inverse))
            // Index 0 makes the toolbar the first child. Its navigation icon triggers the
            // activity's back handling.
            toolbar.setNavigationOnClickListener { activity!!.onBackPressed() }
            (root as ViewGroup).addView(toolbar, 0)
        }
        return root
    }

    override fun initRequestArbiter() {
        super.initRequestArbiter()
        // All pending requests on the app-wide arbiter are cancelled after the base
        // initialization; nothing happens if the fragment has no activity.
        activity?.applicationContext?.let {
            Locator.locate(it, RequestArbiter::class.java).cancelAll()
        }
    }

    override fun detectAuthType(login: String, blocked: Boolean): Authenticator.Type {
        val configuration = ConfigurationRepository.from(context).configuration
        // A blocked login uses the new-login suppression pattern, and any other login uses the
        // general OAuth suppression pattern.
        val linkPattern = if (blocked) {
            configuration.newLoginSuppressedOauthPattern
        } else {
            configuration.oAuthSuppressPattern
        }
        return Authenticator.resolveType(login, null, linkPattern)
    }

    override fun onPause() {
        super.onPause()
        // No restore is scheduled while authentication is still running.
        if (!isAuthInProgress) {
            context?.let { restoreSession(it) }
        }
    }

    protected open fun restoreSession(context: Context) {
        // This is computed before the checks and is passed into the restore params.
        val hasMailboxAccount: Boolean = AuthUtil.hasAccounts(context, "com.my.mail")
        // All three conditions are needed: build support, a mail domain, and a non-empty login;
        // otherwise nothing is scheduled.
        if (BuildVariantHelper.isSessionRestoreSupported()) {
            if (serviceResources.isMailDomain) {
                if (!login.isNullOrEmpty()) {
                    SessionRestoreHelper(context)
                        .scheduleRestore(LoginParams(login, serviceResources, Authenticator.Type.DEFAULT, hasMailboxAccount))
                }
            }
        }
    }

    override fun startPerformanceMonitor() {
        // The login trace starts before the base class begins its own monitoring.
        PerformanceMonitor.fromContext(context).loginAccountTrace.start()
        super.startPerformanceMonitor()
    }

    override fun checkCodeAuthAvailability() {
        val configuration = ConfigurationRepositoryImpl.from(context).configuration
        // Because this fragment is passed as the listener, a positive answer arrives through
        // onCodeAuthAvailable.
        if (configuration.isCategoriesEnabled) {
            CodeAuthDelegate(context).requestCodeAuthAvailability(login, this)
        }
    }

    override fun onCodeAuthAvailable() {
        log.d("onCodeAuthAvailable")
        // Availability alone is not enough; code auth proceeds only when it is also required.
        if (isCodeAuthRequired) {
            proceedWithCodeAuth()
        }
    }

    private fun isTwoStepAuthEnabled(context: Context): Boolean {
        return CommonDataManager.getInstance(context)
            .isFeatureEnabled(MailFeature.leelooDesignFeature, context)
                && ConfigurationRepository.from(context).configuration.twoStepAuth.rememberDevice
    }

    /**
     * Open so subclasses can extend the cleanup that runs after the base view teardown.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getAuthPackage(): String {
        // The same package string is used in restoreSession to check for existing accounts.
        return "com.my.mail"
    }

    companion object {
        private val log = Log.getLog(MailLoginScreenFragment::class.java)
    }
}
