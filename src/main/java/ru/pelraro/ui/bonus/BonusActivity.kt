/*
 * Runs the offline-bonus flow in one fragment container. On a fresh start, onCreate shows the
 * welcome screen or the bonus list, depending on whether the terms were accepted. Accepting the
 * welcome swaps in the list, picking a bonus stacks its screen on top, and a barcode click opens
 * BonusBarcodeActivity. The toolbar close button first logs an analytics event chosen by which
 * tagged fragment is visible, then goes back. The tag strings passed to addFragment and
 * replaceFragment are what logBackClicked looks up, so they must stay identical.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.CustomToolbar
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusActivity")
class BonusActivity : BaseMailActivity(), BonusListFragment.BonusClickListener,
    BonusScreenFragment.BarcodeClickListener,
    BonusWelcomeFragment.BonusWelcomeClickListener, ToolbarManagerResolver {

    companion object {

        @JvmStatic
        fun createIntent(context: Context, openedFrom: Source): Intent {
            return Intent(context, BonusActivity::class.java).apply {
                // The source is stored as its lowercased enum name, so PROMO_MAIL becomes
                // "promo_mail", which onCreate later sends as the "from" analytics parameter.
                putExtra("from_extra", openedFrom.name.toLowerCase())
            }
        }
    }

    enum class Source {
        SIDEBAR,
        PROMO_MAIL,
        PROMO_PLATE
    }

    /**
     * Assigned in setupToolbar during onCreate; calling getToolbarManager before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbarManager: ToolbarManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bonus_activity)
        setupToolbar()

        val bonusManager = BonusManager.locate(applicationContext)
        // Fragments are added only on a fresh start, since adding them again after recreation
        // would put a second copy into the container.
        if (savedInstanceState != null) {
            // Fragments are restored by the fragment manager from saved state.
        } else if (bonusManager.isTermsAccepted()) {
            // The first screen is not put on the back stack, so pressing Back on it finishes the
            // activity.
            addFragment(BonusListFragment(), "BonusListFragment", false)
        } else {
            addFragment(BonusWelcomeFragment(), "BonusWelcomeFragment", false)
        }
        // A missing extra is logged as "unknown". This also runs on recreation, so a restored
        // activity logs another open event.
        logActivityOpened(intent.getStringExtra("from_extra") ?: "unknown", this)
    }

    override fun applyRequestedOrientation() {
        // nothing
    }

    override fun disableTransitionAnimation() {
        // nothing
    }

    override fun onBonusWelcomeAccepted() {
        // Replace removes the welcome fragment, so only the list remains for logBackClicked to
        // match. No back stack entry is made, so Back does not return to the welcome screen.
        replaceFragment(BonusListFragment(), "BonusListFragment", false)
    }

    override fun openBonus(item: Bonus) {
        // Placed on the back stack under its own tag, so Back returns to the list and logBackClicked
        // can find it by that tag.
        addFragment(BonusScreenFragment.newInstance(item), "BonusScreenFragment", true)
    }

    override fun onBarcodeClick(code: PromoCode) {
        startActivity(BonusBarcodeActivity.createIntent(code, this))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                logBackClicked()
                // Logging runs before onBackPressed so the fragment lookups in logBackClicked still
                // see the screen the user is leaving; after the back press the visible fragment
                // may already differ.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getToolbarManager(): ToolbarManager {
        return toolbarManager
    }

    private fun setupToolbar() {
        val toolbar = findViewById<CustomToolbar>(ru.pelraro.mailapp.R.id.toolbar)
        toolbar.setTitle(getString(R.string.bonus_offline_toolbar_title))
        val factory = ToolbarConfigurator()
        toolbarManager = factory.createToolbarManager(this, findViewById(ru.pelraro.mailapp.R.id.toolbar))

        setSupportActionBar(findViewById(ru.pelraro.mailapp.R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The up arrow is swapped for the configured close icon; tapping it still arrives in
            // onOptionsItemSelected as android.R.id.home.
            actionBar.setHomeAsUpIndicator(toolbarManager.configuration.closeIcon)
        }
    }

    /**
     * Add leaves any earlier fragment in the container underneath, which is how the list stays
     * below an opened bonus screen. The same fade pair is used for entering, exiting and popping.
     */
    private fun addFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(R.id.container, fragment, tag)

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag)
        }

        fragmentTransaction.commit()
    }

    /**
     * Unlike addFragment, this removes whatever fragments the container already holds before
     * adding the new one.
     */
    private fun replaceFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.container, fragment, tag)

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag)
        }

        fragmentTransaction.commit()
    }

    /**
     * Checks run in a fixed order, and the first visible match wins. The bonus screen must come
     * first because the list stays added, not hidden, beneath it and may also report visible. If
     * no tagged fragment is visible, nothing is logged.
     */
    private fun logBackClicked() {
        val bonusScreenFragment =
            supportFragmentManager.findFragmentByTag("BonusScreenFragment") as BonusScreenFragment?
        if (bonusScreenFragment != null && bonusScreenFragment.isVisible) {
            val partner = bonusScreenFragment.bonus.partner
            val dataManager = CommonDataManager.getInstance(context)
            // The account reported is the login of the current mailbox at the moment of the click.
            val account = dataManager.getCurrentMailbox().profile.login
            logBarcodeBackClicked(partner.name, account, applicationContext)
            return
        }
        val bonusListFragment =
            supportFragmentManager.findFragmentByTag("BonusListFragment")
        if (bonusListFragment != null && bonusListFragment.isVisible) {
            logOfflineCrossClicked("ListWithBonuses", applicationContext)
            return
        }
        val bonusWelcomeFragment =
            supportFragmentManager.findFragmentByTag("BonusWelcomeFragment")
        if (bonusWelcomeFragment != null && bonusWelcomeFragment.isVisible) {
            logOfflineCrossClicked("WelcomeScreen", applicationContext)
            return
        }
    }

    @Analytics
    private fun logOfflineCrossClicked(@Analytics.Param from: String?, context: Context) {
        val eventParams = mutableMapOf<String, String>().apply {
            // A null location becomes the literal string "null" through toString.
            put("location", from.toString())
        }
        // A DummyContext skips the logging call entirely, so the event is never sent.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("Bonus_Offline_Cross_Clicked_Action", eventParams)
        }
    }

    @Analytics
    private fun logBarcodeBackClicked(
        @Analytics.Param from: String?,
        @Analytics.Param account: String?,
        context: Context
    ) {
        // The event is sent with no parameters through logEvent; partner and account go only
        // through logEventSilently.
        val profEventParams = mutableMapOf<String, String>()
        val silentEventParams = mutableMapOf<String, String>().apply {
            put("partner", from.toString())
            put("account", account.toString())
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).apply {
                logEvent("Bonus_Offline_Card_Button_Back_Clicked_Action", profEventParams)
                logEventSilently("Bonus_Offline_Card_Button_Back_Clicked_Action", silentEventParams)
            }
        }
    }

    @Analytics
    private fun logActivityOpened(@Analytics.Param from: String?, context: Context) {
        val eventParams = mutableMapOf<String, String>().apply {
            put("from", from.toString())
        }
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context)
                .logEvent("Bonus_Activity_Opened_Action", eventParams)
        }
    }
}
