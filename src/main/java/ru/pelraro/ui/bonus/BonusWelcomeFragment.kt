/*
 * Shows the offline-bonus welcome screen. On attach it requires the host activity to implement
 * BonusWelcomeClickListener and starts a bonus fetch. Once the view exists it binds the terms
 * text, built from a configured URL, parsed as HTML and given links that route taps through
 * Navigator, and then it logs the screen opening. Pressing the discounts button accepts the terms
 * through BonusManager, notifies the host and logs an event.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.my.mail.R
import java.util.LinkedHashMap
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.PendingActionObserver
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.widget.DisableBrowserMovementMethod

@LogConfig(logLevel = Level.D, logTag = "BonusWelcomeFragment")
class BonusWelcomeFragment : Fragment() {
    /**
     * Resolved on first use, where context!! throws if the fragment is detached at that moment; it
     * is only read inside the button click listener.
     */
    private val bonusManager by lazy { BonusManager.locate(context!!) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing at attach time means the later cast of activity to this interface in the click
        // listener cannot fail.
        if (context !is BonusWelcomeClickListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }

        CommonDataManager.getInstance(context).fetchBonuses()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bonus_welcome_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These steps run here and not in onCreateView because bindTermsOfAgreement calls
        // requireView(), which needs the view to exist already.
        bindTermsOfAgreement()
        trackScreenOpened()

        view.findViewById<Button>(ru.pelraro.mailapp.R.id.see_discounts).setOnClickListener {
            // Each tap runs three steps in order: the terms are accepted, the host is notified,
            // and then the analytics event is logged.
            bonusManager.acceptTerms()
            (activity as BonusWelcomeClickListener).onBonusWelcomeAccepted()

            trackSeeDiscountsClicked()
        }
    }

    private fun bindTermsOfAgreement() {
        val termTitle =
            resources
                .getString(R.string.bonus_offline_terms_of_use, ConfigurationRepository.from(context).configuration.bonusOfflineSettings.termsOfAgreementUrl)
        // Parsing as HTML turns link markup in the formatted string into URLSpans, and copying
        // into a SpannableString makes those spans removable.
        val spannableString = SpannableString(termTitle.toSpanned())
        removeUnderlines(spannableString)
        val termsTextView = requireView().findViewById<TextView>(ru.pelraro.mailapp.R.id.terms_of_agreement)
        termsTextView.text = spannableString
        // Without a movement method, taps on the TextView would not reach the spans' onClick.
        termsTextView.movementMethod = DisableBrowserMovementMethod.getInstance()
    }

    private fun removeUnderlines(spannable: Spannable) {
        // With no activity attached, nothing is replaced and the parsed URLSpans stay as they are.
        activity?.let { activity ->
            val navigator = Locator.from(activity).locate(Navigator::class.java)
            spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { urlSpan ->
                val start = spannable.getSpanStart(urlSpan)
                val end = spannable.getSpanEnd(urlSpan)
                spannable.removeSpan(urlSpan)
                val url = urlSpan.url
                spannable.setSpan(object : URLSpan(url) {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // The link colour set by super.updateDrawState is kept, and only the
                        // underline is turned off.
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        // super.onClick is not called, so the URL is not launched directly.
                        // Instead Navigator resolves it into an action, which is observed on the
                        // main thread and run against the activity captured above.
                        navigator.findAction(url).observe(Schedulers.mainThread(), PendingActionObserver(ActivityContextExecutor(activity)))
                        trackTermsClicked()
                    }
                }, start, end, 0)
            }
        }
    }

    /**
     * On API 24 and later, FROM_HTML_MODE_LEGACY gives the same parsing as the single-argument
     * call used on older versions.
     */
    private fun String.toSpanned(): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }

    @Analytics
    private fun trackScreenOpened() {
        val context = context
        val params = LinkedHashMap<String, String>()
        // Nothing is logged when the context is a DummyContext. The params map is always empty
        // here and in the other two tracking methods.
        if (context !is DummyContext) {
            AnalyticsLogger.from(context).logEvent("Bonus_Offline_Welcome_Screen_Opened_Action", params)
        }
    }

    @Analytics
    private fun trackSeeDiscountsClicked() {
        val context = context
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.from(context).logEvent("Bonus_Offline_Welcome_See_Discounts_Clicked_Action", params)
        }
    }

    @Analytics
    private fun trackTermsClicked() {
        val context = context
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.from(context).logEvent("Bonus_Offline_Welcome_Term_Of_Agreement_Clicked_Action", params)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface BonusWelcomeClickListener {
        fun onBonusWelcomeAccepted()
    }

    companion object
}
