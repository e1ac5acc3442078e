/*
 * Renders a collapsible payment plate that shows a provider logo, a recharge-threshold line and a
 * phone number, with an action button that forwards payment to a presenter. Construction inflates
 * the layout and wires the clicks, setModel then binds the data and the initial height, and the
 * presenter must be assigned before the first click. An optional pulsar view can be added on top
 * of the action button. It is tracked in one field, so showPulsar, isPulsarVisible and
 * removePulsar all act on the same single instance.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ru.pelraro.mailapp.R
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.tutorial.pulsarView.AnimationType
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarFull
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MobilesPaymentView")
class MobilesPaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractPlate(context, attrs, defStyle) {

    /**
     * Assigned by the owner after construction; a click that arrives before that throws
     * UninitializedPropertyAccessException from the listeners set in init.
     */
    lateinit var presenter: MobilesPaymentViewPresenter
    /**
     * The one pulsar currently inside action_button_container, or null when none has been added or
     * it was removed.
     */
    private var pulsarView: View? = null
    /**
     * Last model passed to setModel; a null model is stored but triggers no rebinding, so the
     * previously bound texts and height stay on screen.
     */
    private var model: MobilesPaymentViewModel? = null

    init {
        // Inflated without a parent and then added as this plate's child, so every findViewById
        // below searches that inflated tree.
        addView(View.inflate(context, com.my.mail.R.layout.mailview_mobiles_payment_view, null))
        findViewById<View>(R.id.clickable_area).setOnClickListener {
            presenter.toggleExpanded()
        }
        findViewById<FontButton>(R.id.action_button).setOnClickListener {
            presenter.onPayClicked(false)
        }
    }

    override fun getAnimatedViews() = arrayOf<View>(
        findViewById(R.id.title),
        findViewById(R.id.phone_number)
    )

    fun setModel(model: MobilesPaymentViewModel?) {
        this.model = model
        this.model?.let(this::bindModel)
    }

    /**
     * Compares the current laid-out height with mainContentHeight; before the first layout the
     * height is 0, so this reports false; e.g. mainContentHeight 120 and a wrapped height of 200
     * gives true.
     */
    override fun isExpanded() = findViewById<ConstraintLayout>(R.id.main_content).height > mainContentHeight

    override fun getContentView() = findViewById<ConstraintLayout>(R.id.main_content)

    override fun getArrowView() = findViewById<ImageView>(R.id.arrow_expand_content)

    override fun getCollapsedView() = findViewById<View>(R.id.hidden_content_divider)

    /**
     * False when no pulsar exists, and also when the pulsar or any of its ancestors is not
     * visible.
     */
    fun isPulsarVisible() = pulsarView?.isShown == true

    fun removePulsar() {
        // Clearing the field afterwards lets a later showPulsar build a fresh pulsar instead of
        // returning early.
        pulsarView?.let { findViewById<RelativeLayout>(R.id.action_button_container).removeView(it) }
        pulsarView = null
    }

    private fun bindModel(model: MobilesPaymentViewModel) {
        loadLogo(model.providerLogoUrl)
        // The threshold string is inserted as the format argument of the balance resource.
        findViewById<FontTextView>(R.id.amount).text =
                context.getString(com.my.mail.R.string.mobiles_payment_view_balance_less_than, model.rechargeThreshold)
        findViewById<FontTextView>(R.id.phone_number).text = model.phoneNumber
        // Expanded plates wrap their content and show the arrow flipped; collapsed ones are pinned
        // to mainContentHeight.
        if (model.showExpanded) {
            findViewById<ConstraintLayout>(R.id.main_content).layoutParams.height =
                    ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<ImageView>(R.id.arrow_expand_content).rotation = -180F
        } else {
            findViewById<ConstraintLayout>(R.id.main_content).layoutParams.height =
                    mainContentHeight
        }
        // Changing layoutParams.height in place does not schedule a layout pass by itself, so one
        // is requested explicitly.
        findViewById<ConstraintLayout>(R.id.main_content).requestLayout()
    }

    private fun loadLogo(url: String?) {
        Glide.with(findViewById<ImageView>(R.id.logo)).load(url).addListener(object : RequestListener<Drawable> {

            // Hides the logo entirely when it cannot be loaded
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                findViewById<ImageView>(R.id.logo).visibility = View.GONE
                // Returning true marks the failure as handled, so Glide does not apply its own
                // error handling to the target.
                return true
            }

            // Returning false lets Glide set the loaded drawable into the logo ImageView as usual.
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ) = false
        }).into(findViewById<ImageView>(R.id.logo))
    }

    /**
     * Builds a double-pulse circle view that fills action_button_container and is centered in it,
     * colored and bordered from resources. It is stored in pulsarView and then added on top of the
     * button. A tap on it goes to the presenter with fromPulsar set to true.
     */
    fun showPulsar() {
        if (pulsarView != null) {
            // Keeps at most one pulsar: repeated calls leave the existing one untouched.
            return
        }
        val pulsarView = PulsarCircleView(context)
        val pulsarColor = ContextCompat.getColor(
            pulsarView.context,
            com.my.mail.R.color.promo_pulsar_color
        )
        val pulsarFullParam: AnimationType<PulsarFull.Param> = AnimationType.PulsarFullType(pulsarColor)
        val borderSize = pulsarView.resources.getDimensionPixelSize(com.my.mail.R.dimen.mail_view_plate_pulsar_border)
        val startDelay = PULSING_DELAY_IN_MILLIS
        val mPulsarAnimationType = AnimationType.PulsarDoubleType(pulsarFullParam, startDelay, borderSize)
        val animationStrategy = mPulsarAnimationType.createStrategy(0, pulsarView.context)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        pulsarView.layoutParams = params
        // Tapping the pulsar removes it first, then opens payment.
        pulsarView.setOnClickListener {
            removePulsar()
            presenter.onPayClicked(true)
        }
        pulsarView.setStrategy(animationStrategy)
        // The view is added either way; whether it animates depends only on this boolean resource.
        pulsarView.setRunning(
            pulsarView.context.resources.getBoolean(
                com.my.mail.R.bool.pay_from_letter_plates_promo_should_pulse
            )
        )
        pulsarView.id = com.my.mail.R.id.promo_pulsar_in_button
        // Stored before it is added, so removePulsar and isPulsarVisible see it as soon as it is
        // in the container.
        this.pulsarView = pulsarView
        (findViewById<View>(R.id.action_button_container) as RelativeLayout).addView(pulsarView)
    }

    companion object {

        /**
         * Passed as the start delay of the double-pulse animation type.
         */
        private const val PULSING_DELAY_IN_MILLIS = 350L
    }
}
