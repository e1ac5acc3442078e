/*
 * Renders the taxi plate inside a mail view and acts as the view for TaxiPresenter. The
 * constructor wires an analytics delegate and a TaxiPresenterImpl around the hosting
 * MailViewFragment, which also serves as the message content provider. The presenter drives the
 * plate through showAddress, which inflates and adds it, and showCallTaxiButton, which reveals a
 * call button on it. User clicks are tracked and handed back to the presenter. The open methods
 * build view or launch intents from the taxi plate configuration and start them from the
 * fragment's activity.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import android.content.Intent
import android.net.Uri
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.taxi.Address
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.PlayMarketIntentCreator
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.fragments.mailbox.AccessorComponent
import ru.pelraro.ui.fragments.mailbox.MailMessageContentProvider
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeProvider

@LogConfig(logTag = "TaxiDelegate", logLevel = Level.D)
class TaxiDelegate(
    timeProvider: TimeProvider,
    private val fragment: MailViewFragment
) : TaxiPresenter.TaxiView {
    private val log = Log.getLog(TaxiDelegate::class.java)
    /**
     * Declared before presenter because property initializers run in order and the presenter
     * receives this delegate.
     */
    private val analyticDelegate: TaxiAnalyticDelegate = TaxiAnalyticDelegateImpl(
        fragment.account,
        timeProvider,
        fragment as MailMessageContentProvider
    )
    /**
     * Built during construction, so the fragment must already be attached to an activity.
     */
    private val presenter: TaxiPresenter = TaxiPresenterImpl(
        CommonDataManager.from(fragment.context),
        this,
        Locator.from(fragment.activity!!).locate(ConfigurationRepository::class.java),
        fragment.accessorComponent as AccessorComponent,
        accessibilityErrorDelegate,
        fragment as MailMessageContentProvider,
        analyticDelegate
    )

    private val accessibilityErrorDelegate: AccessibilityErrorDelegate
        get() = (fragment.activity!! as BaseMailActivity).accessibilityErrorDelegate

    override fun showCallTaxiButton() {
        setCallButtonListener(RequestTaxi())
    }

    override fun showAddress(address: String) {
        // Added at full width and content height; the tag set in createTaxiView lets later calls
        // find this view again.
        fragment.platesContainer.addView(createTaxiView(address), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        analyticDelegate.trackPlateView(fragment.context)
    }

    fun isTaxiPlateAvailable(): Boolean = presenter.isPlateAvailable

    fun showPlate() = presenter.showPlate()

    fun removeTaxiView() {
        findTaxiView()?.let { fragment.platesContainer.removeView(it) }
    }

    private fun findTaxiView(): ConstraintLayout? = fragment.platesContainer.findViewWithTag<ConstraintLayout>("taxi_tag")

    private fun setCallButtonListener(listener: View.OnClickListener) {
        // Acts only after showAddress has added the tagged plate; without it nothing happens, not
        // even the view event.
        findTaxiView()?.run {
            val openTaxiAppButton = findViewById<Button>(R.id.open_taxi_app)
            analyticDelegate.trackCallTaxiView(fragment.context)
            // Constraints switch only while the button is still GONE, so repeated calls only
            // replace the click listener.
            if (openTaxiAppButton.visibility == View.GONE) {
                showCallButton(this)
            }
            openTaxiAppButton.setOnClickListener(listener)
        }
    }

    private fun showCallButton(constraintLayout: ConstraintLayout) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        // Target constraints are read from the call-button layout and applied after
        // beginDelayedTransition, which must come first so the starting state is captured and the
        // change animates.
        val newConstraintSet = ConstraintSet().also {
            it.clone(fragment.context, R.layout.taxi_view_with_call_btn)
        }
        TransitionManager.beginDelayedTransition(constraintLayout)
        newConstraintSet.applyTo(constraintLayout)
    }

    private fun createTaxiView(address: String): View {
        val root = LayoutInflater.from(fragment.activity).inflate(R.layout.taxi_view, null, false)
        root.tag = "taxi_tag"

        root.findViewById<View>(R.id.show_on_map).setOnClickListener { notifyMapClicked() }
        root.findViewById<TextView>(R.id.address).also {
            it.text = address
        }

        return root
    }

    private fun notifyMapClicked() {
        analyticDelegate.trackMapClick(fragment.context)
        presenter.handleMapClick()
    }

    override fun openTaxi(
        address: Address,
        taxi: MetaTaxi,
        config: Configuration.TaxiPlateConfig
    ) {
        // A non-empty title is used as a URL template filled from params; otherwise url is treated
        // as a package name to launch.
        val intent = if (config.title.isNullOrEmpty().not()) {
            val targetUrl = formatTemplate(
                config.title,
                address,
                taxi,
                config.params
            )
            log.d("Requesting open taxi with url = $targetUrl")
            Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
        } else {
            createLaunchIntent(config.url)
        }
        // A null intent, as when the package has no launch activity, means nothing is started.
        intent?.run {
            fragment.activity?.startActivity(this)
        }
    }

    private fun createLaunchIntent(packageName: String): Intent? {
        return fragment.activity!!.packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    override fun openMarketApp(
        address: Address,
        taxi: MetaTaxi,
        config: Configuration.TaxiPlateConfig
    ) {
        val templateUrl = config.subtitle
        // Mirrors openTaxi with subtitle and extraParams; without a template, config.url goes to
        // the market intent creator instead.
        val intent = if (!templateUrl.isNullOrEmpty()) {
            val targetUrl = formatTemplate(templateUrl,
                address,
                taxi,
                config.extraParams
            )
            log.d("Requesting open app with url = $targetUrl")
            Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
        } else {
            PlayMarketIntentCreator(fragment.context).createMarketIntent(config.url)
        }
        fragment.activity?.run { startActivity(intent) }
    }

    override fun openMap(taxi: MetaTaxi) {
        // Address and locale are joined and URL-encoded into a geo query, so a map app searches
        // for the text.
        val location = Uri.encode("${taxi.readableAddress}, ${taxi.locale}")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$location"))
        fragment.activity?.run { startActivity(intent) }
    }

    private fun formatTemplate(
        template: String,
        address: Address,
        taxi: MetaTaxi,
        names: List<Configuration.TaxiPlateConfig.TemplateParam>
    ): String {
        // Each param maps to one value in list order, so the template's format specifiers must
        // match that order and count: with two %s and [LATITUDE, LONGITUDE], the first receives
        // latitude and the second longitude.
        val options = names.map { name ->
            when (name) {
                Configuration.TaxiPlateConfig.TemplateParam.ADDRESS -> taxi.readableAddress
                Configuration.TaxiPlateConfig.TemplateParam.LATITUDE -> address.latitude
                Configuration.TaxiPlateConfig.TemplateParam.LONGITUDE -> address.longitude
            }
        }
        // With no params the template is returned untouched, so literal % signs in it are not
        // interpreted.
        return if (options.isNotEmpty()) {
            String.format(template, *options.toTypedArray())
        } else {
            template
        }
    }

    private inner class RequestTaxi : View.OnClickListener {
        override fun onClick(v: View?) {
            // Unlike the map click, no analytics call is made here before handing off to the
            // presenter.
            presenter.onTaxiRequested()
        }
    }
}
