/*
 * Extends the base options screen with account sections that depend on mailbox features. Each
 * add...Section method builds one item through the option item factory and wraps it in a section.
 * It then appends the section to the adapter, keeps it in a field and sets its visibility right
 * away. Visibility goes through the shared SectionHolder: a section is expanded when the current
 * mailbox has the matching MailFeature and collapsed when it does not. onContextChanged repeats
 * that check for every stored section, so added sections follow a mailbox switch. Most items open
 * a URL through the Navigator with the current login attached.
 */
package ru.pelraro.ui.options

import android.app.Activity
import android.content.Context
import android.view.View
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
import ru.pelraro.logic.paymentcenter.PaymentCenterManager
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.fragments.adapter.AccountSettingsSection
import ru.pelraro.ui.fragments.adapter.FolderListSection
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryCreator
import ru.pelraro.ui.fragments.adapter.OptionsAdapter
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter
import ru.pelraro.ui.fragments.adapter.SecurityOptionSection
import ru.pelraro.ui.fragments.mailbox.SectionHolder
import ru.pelraro.utils.Locator

internal class LeelooOptionsView(context: Context,
                                 activity: Activity,
                                 dataManager: DataManager,
                                 private val sectionHolder: SectionHolder) :
        OptionsView(context, activity, dataManager) {

    /**
     * Each section field stays null until its add...Section method runs, and
     * updateSectionVisibility skips null sections, so the add methods may be called in any order
     * or not at all.
     */
    private var restoreAccessSection: FolderListSection? = null
    private var onlineBonusSection: FolderListSection? = null
    private var calendarSection: FolderListSection? = null
    private var manageSubscriptionsSection: FolderListSection? = null
    private var paymentsSection: FolderListSection? = null
    private var finesSection: FolderListSection? = null
    /**
     * Read once when the view is built; the click lambdas read their URL properties from this
     * object at click time.
     */
    private val configuration = ConfigurationRepository.from(context).configuration

    /**
     * Replaces the base header setup without calling super, so the settings button listener from
     * OptionsView.initHeader is not attached here; settings open through the security item
     * instead.
     */
    override fun initHeader(header: View, optionsAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val securityFolderItem = optionItemInfoFactory.createSecurityItem { openSettings() }
        optionsAdapter.addSection(SectionedListAdapter.Section(SecurityOptionSection(context, securityFolderItem)))
    }

    override fun onContextChanged(context: MailboxContext?) {
        // The base call runs first so the restore key button is updated before section visibility
        // is recomputed for the new mailbox.
        super.onContextChanged(context)
        updateSectionVisibility(manageSubscriptionsSection, MailFeature.manageSubscriptionFeature)
        updateSectionVisibility(onlineBonusSection, MailFeature.onlineBonusFeature)
        updateSectionVisibility(calendarSection, MailFeature.calendarFeature)
        updateSectionVisibility(restoreAccessSection, MailFeature.restoreAccessFeature)
        updateSectionVisibility(paymentsSection, MailFeature.paymentsCenterFeature)
        updateSectionVisibility(finesSection, MailFeature.finesFeature)
    }

    fun addOnlineBonusSection(optionAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val onlineBonusFolderItem = optionItemInfoFactory.createBonusProgramItem {
            // The click is logged before navigation starts.
            logOnlineBonusClick(context)
            launchUrl(configuration.onlineBonusUrl)
        }
        onlineBonusSection = AccountSettingsSection(context, listOf(onlineBonusFolderItem))
        optionAdapter.addSection(SectionedListAdapter.Section(onlineBonusSection))
        // Sets visibility at once so a section added after the last context change still matches
        // the current mailbox.
        updateSectionVisibility(onlineBonusSection, MailFeature.onlineBonusFeature)
    }

    @Analytics
    fun logOnlineBonusClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        // Events are sent only for a real context; with a DummyContext no logger is fetched, and
        // the parameter map is always empty.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("OnlineBonus_Click_Action", params)
        }
    }

    fun addCalendarSection(optionAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val calendarFolderItem = optionItemInfoFactory.createCalendarItem {
            logCalendarClick(context)
            launchUrl(configuration.calendarUrl)
        }
        calendarSection = AccountSettingsSection(context, listOf(calendarFolderItem))
        optionAdapter.addSection(SectionedListAdapter.Section(calendarSection))
        updateSectionVisibility(calendarSection, MailFeature.calendarFeature)
    }

    @Analytics
    fun logCalendarClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Calendar_Click_Action", params)
        }
    }

    fun addCleanMasterSection(optionAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val cleanMasterFolderItem = optionItemInfoFactory.createSubscriptionsItem {
            launchUrl(configuration.cleanMasterUrl)
        }
        // Stored under the subscriptions name and gated by MailFeature.manageSubscriptionFeature, not
        // by a clean master feature.
        manageSubscriptionsSection = AccountSettingsSection(context, listOf(cleanMasterFolderItem))
        optionAdapter.addSection(SectionedListAdapter.Section(manageSubscriptionsSection))
        updateSectionVisibility(manageSubscriptionsSection, MailFeature.manageSubscriptionFeature)
    }

    fun addRestoreAccessSection(optionAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val restoreAccessFolderItem = optionItemInfoFactory.createSettingsItem {
            // The login is read when the item is clicked, not when it is built, so it follows the
            // current account; the !! throws if no login is set at that moment.
            openRestoreByCode(dataManager.currentLogin!!)
        }
        // Uses SecurityOptionSection instead of AccountSettingsSection, so this item is laid out
        // like the header security item, while still being stored as a FolderListSection.
        restoreAccessSection = SecurityOptionSection(context, restoreAccessFolderItem)
        optionAdapter.addSection(SectionedListAdapter.Section(restoreAccessSection))
        updateSectionVisibility(restoreAccessSection, MailFeature.restoreAccessFeature)
    }

    fun addPaymentsSection(optionAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val paymentFolderItem = optionItemInfoFactory.createPaymentsItem {
            // Navigation is requested first, then the click is logged and the payment center is
            // marked as used; markAsUsed runs on every click.
            launchUrl(configuration.recoveryUrl)
            logPaymentsClick(context)
            PaymentCenterManager.from(context).markAsUsed()
        }

        paymentsSection = AccountSettingsSection(context, listOf(paymentFolderItem))
        optionAdapter.addSection(SectionedListAdapter.Section(paymentsSection))
        updateSectionVisibility(paymentsSection, MailFeature.paymentsCenterFeature)
    }

    @Analytics
    fun logPaymentsClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("PaymentsOptionClick_Action", params)
        }
    }

    fun addFinesSection(optionAdapter: OptionsAdapter) {
        val optionItemInfoFactory = OptionItemInfoFactoryCreator.create(context)

        val finesFolderItem = optionItemInfoFactory.createDocumentsItem {
            // This URL comes from string resources, not from the configuration like the other
            // sections.
            launchUrl(context.getString(R.string.add_documents_url))
            logFinesClick(context)
        }

        finesSection = AccountSettingsSection(context, listOf(finesFolderItem))
        optionAdapter.addSection(SectionedListAdapter.Section(finesSection))
        updateSectionVisibility(finesSection, MailFeature.finesFeature)
    }

    @Analytics
    fun logFinesClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("CheckFinesOptionClick_Action", params)
        }
    }

    private fun launchUrl(url: String) {
        // The executor carries the login under "account_login", the same key openRestoreByCode
        // uses, and the !! requires a current login when the click happens.
        val executor = ActivityContextExecutor(activity)
        executor.extras.putString("account_login", dataManager.currentLogin!!)
        // The Navigator resolves the URL to an action, and PendingActionObserver receives it on
        // the main thread and runs it through the activity-bound executor.
        Locator.from(context)
                .locate(Navigator::class.java)
                .findAction(url)
                .observe(Schedulers.mainThread(), PendingActionObserver(executor))
    }

    // Shows the section only when the current mailbox supports the feature
    private fun updateSectionVisibility(section: FolderListSection?, feature: MailFeature<Context>) {
        // A null section was never added, so there is nothing to expand or collapse.
        if (section != null) {
            // For example, after a switch to a mailbox without paymentsCenterFeature, the payments
            // section is collapsed; switching back expands it again.
            if (dataManager.currentMailbox.hasFeature(feature, context)) {
                sectionHolder.onSectionExpanded(section)
            } else {
                sectionHolder.onSectionCollapsed(section)
            }
        }
    }
}
