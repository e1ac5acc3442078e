/*
 * Drives the base options screen: it wires the settings and restore key buttons in the header and
 * adds the feedback section. It also opens the settings screen, the feedback compose screen and
 * the restore-by-code flow. Once registerListener is called it follows mailbox context changes
 * through DataManager, and unregisterListener removes it again. initRestoreKeyButton must run
 * before refresh or a context change can show or hide the restore key button, since updates go
 * through a nullable reference and are skipped while it is null. Each action logs an analytics
 * event unless the context is a DummyContext.
 */
package ru.pelraro.ui.options

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.Keep
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.PendingActionObserver
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor
import ru.pelraro.logic.promo.PromoManager
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.fragments.adapter.FeedbackOptionSection
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryCreator
import ru.pelraro.ui.fragments.adapter.OptionsAdapter
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter
import ru.pelraro.ui.fragments.settings.SettingsActivity
import ru.pelraro.ui.fragments.utils.ActivityResumedUtil
import ru.pelraro.ui.writemail.WriteActivity
import ru.pelraro.utils.Locator

internal open class OptionsView(val context: Context,
                                val activity: Activity,
                                val dataManager: DataManager) : DataManager.ContextChangedListener {

    private var restoreKeyButton: ImageButton? = null
    /**
     * Located once; its highlight state is both logged and promoted when settings open.
     */
    private val promoManager: PromoManager = Locator.from(context).locate(PromoManager::class.java)

    fun initRestoreKeyButton(header: View) {
        restoreKeyButton = header.findViewById(R.id.restore_key)
    }

    fun registerListener() {
        dataManager.addContextChangedListener(this)
    }

    fun refresh() {
        updateRestoreKeyVisibility()
    }

    fun openSettings() {
        // Logging runs before promoteHighlightedFeature, so the highlighted value in the event is
        // read before that call.
        logOpenSettings()
        promoManager.promoteHighlightedFeature()
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    @Analytics
    fun openRestoreByCode(login: String) {
        val configuration = ConfigurationRepository.from(context).configuration
        // The restore access link, which also decides whether the restore key button shows.
        val url = configuration.restoreAccessUrl

        val executor = ActivityContextExecutor(activity)
        // The login is passed in rather than read here, so the restore key button uses the login
        // captured when it was last bound.
        executor.extras.putString("account_login", login)
        Locator.from(context)
                .locate(Navigator::class.java)
                .findAction(url)
                .observe(Schedulers.mainThread(), PendingActionObserver(executor))

        // The event is logged after the navigation request is made, whatever its outcome.
        val param = LinkedHashMap<String, String>()
        param["Action"] = "click"
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("RestoreByCode_Action", param)
        }
    }

    fun openFeedback() {
        // The compose screen is started from a request built on the activity through
        // ActivityResumedUtil, not by a direct startActivity call here.
        ActivityResumedUtil.createRequestInitiator(activity)
                .createRequest {
                    activity.startActivity(WriteActivity.createIntentForAction(context.getString(R.string.action_feedback)).addCategory(Intent.CATEGORY_DEFAULT))
                }
                .execute()
    }

    fun unregisterListener() {
        dataManager.removeContextChangedListener(this)
    }

    fun addFeedbackSection(optionAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val feedbackFolderItem = optionItemInfoFactory.createFeedbackItem {
            logFeedbackClick(context)
            openFeedback()
        }
        optionAdapter.addSection(SectionedListAdapter.Section(FeedbackOptionSection(context, feedbackFolderItem)))
    }

    open fun initHeader(header: View, optionsAdapter: OptionsAdapter) {
        // The cast requires the header to contain open_settings_screen_btn as an ImageView;
        // otherwise it throws.
        val btnSettings = header.findViewById<View>(R.id.open_settings_screen_btn) as ImageView
        btnSettings.setOnClickListener(OpenSettingsClickListener())
    }

    override fun onContextChanged(context: MailboxContext?) {
        // The passed context is ignored; the current mailbox is read again from dataManager.
        updateRestoreKeyVisibility()
    }

    @Analytics
    private fun logOpenSettings() {
        val params = LinkedHashMap<String, String>()
        // Sent as the text "true" or "false".
        params["highlighted"] = isSettingsHighlighted
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("OpenSettings_Action", params)
        }
    }

    /**
     * Keep stops code shrinking from removing this getter.
     */
    @get:Keep
    private val isSettingsHighlighted: String
        get() = promoManager.isHighlightActive.toString()

    private fun updateRestoreKeyVisibility() {
        val mailbox: MailboxContext = dataManager.currentMailbox
        // With no profile nothing changes, so the button keeps its previous visibility and
        // listener.
        mailbox.profile?.run {
            val accountProfile = dataManager.currentMailbox
            bindRestoreKey(accountProfile, login)
        }
    }

    private fun bindRestoreKey(accountProfile: MailboxContext, login: String) {
        // Each bind replaces the click listener, so after a switch from login A to login B with
        // the feature, a click opens restore for B.
        if (accountProfile.hasFeature(MailFeature.restoreAccessFeature, context)) {
            restoreKeyButton?.visibility = View.VISIBLE
            restoreKeyButton?.setOnClickListener(OnRestoreKeyClicked(login))
        } else {
            restoreKeyButton?.visibility = View.GONE
        }
    }

    @Analytics
    fun logFeedbackClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Feedback_Click_Action", params)
        }
    }

    /**
     * Holds the login fixed at bind time instead of reading the current mailbox on click.
     */
    private inner class OnRestoreKeyClicked(private val login: String) : View.OnClickListener {

        override fun onClick(v: View) {
            openRestoreByCode(login)
        }
    }

    private inner class OpenSettingsClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            openSettings()
        }
    }
}
