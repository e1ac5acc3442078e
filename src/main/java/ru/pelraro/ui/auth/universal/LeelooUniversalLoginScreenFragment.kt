/*
 * Drives a login screen where a row of service logos and a separate logo image set the login's
 * domain part and the screen theme. onCreateView finds the views, reads the host activity as a
 * ChangeThemeResolver, fills the horizontal list from LogoDataProvider and scrolls it near the
 * middle of the position range. A logo tap runs onLogoClick, which scrolls to it, logs the tap and
 * calls replaceLoginDomain, while the login screen's text watcher picks a theme from whatever the
 * user types after '@'. A keyboard listener hides the logo image while the keyboard covers the
 * header and fades it back in afterwards.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.FacebookSdk
import com.my.mail.R

import kotlin.properties.Delegates

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.auth.EmailServiceResources
import ru.pelraro.auth.LoginBackgroundTheme
import ru.pelraro.ui.KeyboardVisibilityHelper
import ru.pelraro.ui.auth.MailTwoStepLoginScreenFragment
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.ui.auth.universal.authDesign.ChangeThemeResolver
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.CastUtils

@LogConfig(logLevel = Level.D, logTag = "LeelooUniversalLoginScreenFragment")
class LeelooUniversalLoginScreenFragment : UniversalLoginScreenFragment(), LogoClickListener {
    private var backButton: ImageView? = null
    private var logoView: ImageView? = null
    private var logoRecyclerView: RecyclerView? = null
    private var containerLayout: FrameLayout? = null

    /**
     * Set in onCreateView from the host activity; replaceLoginDomain and the text watcher use it,
     * so neither may run before onCreateView.
     */
    private lateinit var changeThemeResolver: ChangeThemeResolver
	private lateinit var dataProvider: LogoDataProvider

    private var offset: Int by Delegates.notNull()
    /**
     * Lazy so that each call to createHideCreateAccountListener, including the one in
     * LeelooUniversalPasswordScreen.reset, gets the same instance.
     */
    private val listener: KeyboardVisibilityHelper.KeyboardVisibilityListener by lazy {
        LogoAlphaKeyboardListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass must return an inflated view; a null result would throw here.
        val onCreateView = super.onCreateView(inflater, container, savedInstanceState)!!
        logoView = onCreateView.findViewById(R.id.icon)
        backButton = onCreateView.findViewById(R.id.back_button)
        containerLayout = onCreateView.findViewById(R.id.container)

        // context!! requires the fragment to be attached while its view is created.
        offset = context!!.resources.getDimensionPixelSize(R.dimen.leeloo_logo_login_recycleview_offset)
        changeThemeResolver = CastUtils.checkedCastTo(activity, ChangeThemeResolver::class.java)

		logoRecyclerView = onCreateView.findViewById(R.id.logo_recycleview)
        dataProvider = LogoDataProvider(context!!)
        logoRecyclerView?.adapter = HorizontalLogoAdapter(dataProvider, this, context!!)
        logoRecyclerView?.layoutManager = CenterLayoutManager(FacebookSdk.getApplicationContext(), RecyclerView.HORIZONTAL, false)

        centerLogoList()
        backButton?.setOnClickListener { handleToolbarBack() }
        // The tap is logged first, but the domain is swapped only while loginLayout is visible or
        // invisible, not when it is GONE.
        logoView?.setOnClickListener {
            logImageClicked(context)
            if (loginLayout.visibility != View.GONE) {
                val mailServiceResources = EmailServiceResources.MailServiceResources.MAILRU
                replaceLoginDomain(mailServiceResources.defaultDomain, mailServiceResources.theme)
            }
        }
        return onCreateView
    }

	/**
	 * Picks the largest multiple of the logo count that does not exceed Int.MAX_VALUE / 2: with 5
	 * logos, 1073741823 % 5 = 3, so position is 1073741820. It jumps to the item just before that
	 * and smooth-scrolls one step so the move is animated. An empty logo list would throw
	 * ArithmeticException on the modulo.
	 */
	private fun centerLogoList() {
        val position = Int.MAX_VALUE / 2 - ((Int.MAX_VALUE / 2) % dataProvider.logoItems.size)
        logoRecyclerView?.scrollToPosition(position - 1)
        logoRecyclerView?.smoothScrollToPosition(position)
    }

    /**
     * Full errors go to both delegates after notifyErrorDisplay, while showToast below reaches
     * only the first delegate.
     */
    override fun displayMessage(message: String?, outsideAction: Boolean) {
        notifyErrorDisplay()
        errorDelegate.onErrorMessage(message)
        errorDelegate2.onErrorMessage(message)
    }

    override fun showToast(message: String?) {
        errorDelegate.onErrorMessage(message)
    }

    override fun createHideCreateAccountListener(): KeyboardVisibilityHelper.KeyboardVisibilityListener {
        return listener
    }

    @Analytics
    private fun logLogoClick(context: Context?, @Analytics.Param service: String) {
        val logOperationParams = mutableMapOf<String, String>()
        logOperationParams["service"] = service
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Logo_List_Click_Action", logOperationParams)
        }
    }

	@Analytics
    private fun logImageClicked(context: Context?) {
        val logOperationParams = mutableMapOf<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Logo_Mail_Click_Action", logOperationParams)
        }
    }

    /**
     * Maps each step to an inner subclass, so the password screens get the restore-button rules
     * below and the login screen gets LeelooUniversalTextWatcher.
     */
    override fun createScreens() {
        screens[TwoStepAuthPresenter.View.Step.PASSWORD] = LeelooUniversalPasswordScreen()
        screens[TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE] = LeelooUniversalPasswordWithoutRestoreScreen()
        screens[TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS] = LeelooUniversalPasswordWithSmsScreen()
        screens[TwoStepAuthPresenter.View.Step.LOGIN] = LeelooUniversalLoginScreen()
    }

    override fun onLogoClick(position: Int, service: String, theme: LoginBackgroundTheme) {
        logoRecyclerView?.smoothScrollToPosition(position)
        logLogoClick(context, service)
        replaceLoginDomain(service, theme)
    }

    /**
     * The theme changes first, then everything from the first '@' onward is cut and the new domain
     * appended: "name@old" becomes "name" plus domain. The cursor is placed after "name" (index
     * 4), so the user can edit the local part.
     */
    private fun replaceLoginDomain(domain: String, theme: LoginBackgroundTheme) {
        changeThemeResolver.changeTheme(theme)
        val login: String = loginField.text.toString()
        val indexOfSign = login.indexOfFirst { it == '@' }
        val result = if (indexOfSign != -1) login.replaceRange(indexOfSign until login.length, "") else login
        loginField.setText("$result$domain")
        loginField.setSelection(result.length)
        showKeyboard(loginField)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class LeelooUniversalTextWatcher : UniversalLoginScreenFragment.UniversalTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            val login = s.toString()
            val indexOf = login.indexOfFirst { it == '@' }
            if (indexOf != -1) {
                // Looks up the theme from the text starting at '@', e.g. "@pelraro.ru"; a login
                // without '@' leaves the current theme unchanged.
                changeThemeResolver.changeTheme(dataProvider.findThemeForLogin(login.substring(indexOf, login.length)))
            }
        }
    }

    inner class LeelooUniversalPasswordScreen : MailTwoStepLoginScreenFragment.PasswordScreen() {
        override fun reset() {
            super.reset()
            // Only this password screen installs the shared keyboard listener on reset; the other
            // two just set the restore button.
            restoreInnerPasswordButton?.visibility = View.VISIBLE
            keyboardHelper.setListener(createHideCreateAccountListener())
        }
    }

    inner class LeelooUniversalPasswordWithoutRestoreScreen : MailTwoStepLoginScreenFragment.PasswordWithoutRestore() {
        override fun reset() {
            super.reset()
            restoreInnerPasswordButton?.visibility = View.GONE
        }
    }

    inner class LeelooUniversalPasswordWithSmsScreen : MailTwoStepLoginScreenFragment.PasswordWithSmsScreen() {
        override fun reset() {
            super.reset()
            restoreInnerPasswordButton?.visibility = View.VISIBLE
        }
    }

    inner class LeelooUniversalLoginScreen : UniversalLoginScreen() {
        override fun createTextWatcher(): TextWatcher {
            return LeelooUniversalTextWatcher()
        }
    }

    private inner class LogoAlphaKeyboardListener : KeyboardVisibilityHelper.KeyboardVisibilityListener {
        /**
         * When the back button's top is at or below the logo's top, the logo is hidden and set
         * fully transparent, so the later fade starts from alpha 0.
         */
        override fun onKeyboardShown() {
            if (backButton != null && logoView != null) {
                val logoViewTop = backButton!!.top
                if (logoViewTop >= logoView!!.top) {
                    logoView?.visibility = View.GONE
                    logoView?.alpha = 0f
                }
            }
        }

        /**
         * Fades the logo from alpha 0 to 1 over 400 ms, making it visible as the animation starts,
         * and only when onKeyboardShown had hidden it.
         */
        override fun onKeyboardHidden() {
            if (logoView != null && logoView?.visibility == View.GONE) {
                logoView!!.run {
                    val duration = 400L
                    animate()
                        .setInterpolator(LinearInterpolator())
                        .setDuration(duration)
                        .alpha(1f)
                        .setStartDelay(0)
                        .withStartAction { logoView?.visibility = View.VISIBLE }
                        .start()
                }
            }
        }
    }
}
