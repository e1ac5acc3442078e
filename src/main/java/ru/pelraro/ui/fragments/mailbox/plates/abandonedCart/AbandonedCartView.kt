/*
 * Renders an abandoned-cart plate in a mail view: a description with an amount, a buy button, and
 * a payment block that switches between default, awaiting and success states. setModel hands the
 * model to bindModel, which fills the texts, sets the collapsed or expanded height and calls one
 * of the show*State methods based on the model's payment status. Each of those methods records
 * paymentStatus, and the click handlers read it to choose which presenter call to make. Every user
 * action is forwarded to the presenter, so the presenter must be assigned before any click. An
 * optional pulsing promo view can sit over the buy button until a payment starts.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.my.mail.R

import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.tutorial.pulsarView.AnimationType
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

class AbandonedCartView
@JvmOverloads
constructor(
        context: Context,
         attrs: AttributeSet? = null,
         defStyleAttr: Int = 0
) : AbstractPlate(context, attrs, defStyleAttr) {

    // Read inside every click listener; a click before assignment throws
    // UninitializedPropertyAccessException.
    lateinit var presenter : AbandonedCartViewPresenter

    // Pulsar currently added to buy_button_container, or null when none; showPulsar uses it as a
    // guard so at most one is added.
    private var promoPulsarView: View? = null
    private var model: AbandonedCartViewModel? = null
    // Kept so the next bindModel can detach it before attaching a new one.
    private var descriptionLayoutListener: View.OnLayoutChangeListener? = null

    // Set by showDefaultState, showAwaitingState and showSuccessState but not by showLoadingState;
    // read by both link listeners and by showReceiptLink.
    private var paymentStatus: PlatePaymentStatus = PlatePaymentStatus.DEFAULT

    init {
        addView(View.inflate(context,R.layout.mailview_abandoned_cart_view,null))
        val amountTextView = findViewById<FontTextView>(R.id.bought)
        // SRC_IN keeps only the shape of the left compound drawable and fills it with the success
        // colour.
        amountTextView.compoundDrawables[0].colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.color_success), PorterDuff.Mode.SRC_IN)

        findViewById<View>(R.id.header).setOnClickListener { presenter.toggleExpanded() }

        // The button passes false and the pulsar passes true, which is how the presenter tells the
        // two pay sources apart.
        findViewById<FontButton>(R.id.buyButton).setOnClickListener { presenter.onPayClicked(false) }

        // The same link does two jobs: in AWAITING it refreshes the status and first shows the
        // loading state, and in DEFAULT or SUCCESS it shows the order. The branch reads
        // paymentStatus, so a show*State method must run before the click is meaningful.
        findViewById<FontTextView>(R.id.show_order_or_update_status).setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT, PlatePaymentStatus.SUCCESS -> presenter.onShowOrderClicked()
                PlatePaymentStatus.AWAITING -> {
                    showLoadingState()
                    presenter.onUpdateStatusClicked()
                }
            }
        }
        // AWAITING falls into the empty branch; in that state hideReceiptLink has already hidden
        // this touch area.
        findViewById<View>(R.id.more_about_payment_touch_area).setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onFindOutMoreClicked()
                PlatePaymentStatus.SUCCESS -> presenter.onPaymentReceiptClicked()
                else -> {}
            }
        }
    }

    // The FontTextView array is returned typed as Array<View>; JVM arrays are covariant, so
    // reading it as views works at runtime.
    @Suppress("UNCHECKED_CAST")
    override fun getAnimatedViews() = animatedTextViews() as Array<View>

    // A null model is stored but nothing is rebound, so the previous content stays on screen.
    fun setModel(model: AbandonedCartViewModel?) {
        this.model = model
        this.model?.let {
            bindModel(it)
        }
    }

    // The plate counts as expanded only while main_content is taller than mainContentHeight, the
    // height bindModel sets when collapsed.
    override fun isExpanded()= findViewById<ConstraintLayout>(R.id.main_content).height > mainContentHeight

    override fun getContentView(): ViewGroup = findViewById<ConstraintLayout>(R.id.main_content)

    override fun getArrowView(): View = findViewById<ImageView>(R.id.arrow_expand_content)

    override fun getCollapsedView(): View = findViewById<View>(R.id.hidden_content_divider)

    // Four views in a fixed order, looked up again on each call.
    fun animatedTextViews() = arrayOf<FontTextView>(findViewById<FontTextView>(R.id.description_hidden), findViewById<FontTextView>(R.id.amount_hidden), findViewById<FontTextView>(R.id.show_order_or_update_status), findViewById<FontTextView>(R.id.more_about_payment_or_payment_receipt))

    // paymentStatus is set before showReceiptLink because that method picks the link text from it,
    // giving the "more about payment" label here.
    fun showDefaultState() {
        paymentStatus = PlatePaymentStatus.DEFAULT
        hideLoading()
        findViewById<FontButton>(R.id.buyButton).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.payment_in_progress).visibility = View.GONE
        findViewById<FontTextView>(R.id.bought).visibility = View.GONE
        findViewById<FontTextView>(R.id.show_order_or_update_status).setText(R.string.abandoned_cart_view_show_order)
        showReceiptLink()
        expandIfNeeded()
    }

    // The pulsar is removed because the buy button it overlays becomes hidden.
    fun showAwaitingState() {
        paymentStatus = PlatePaymentStatus.AWAITING
        hideLoading()
        findViewById<FontButton>(R.id.buyButton).visibility = View.GONE
        removePulsar()
        findViewById<FontTextView>(R.id.payment_in_progress).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.bought).visibility = View.GONE
        findViewById<FontTextView>(R.id.show_order_or_update_status).setText(R.string.mailview_plate_update_payment_status)
        hideReceiptLink()
        expandIfNeeded()
    }

    // paymentStatus stays AWAITING here; the link stays disabled and grey until the presenter
    // calls a show*State method, whose hideLoading re-enables it.
    private fun showLoadingState() {
        findViewById<FontButton>(R.id.buyButton).visibility = View.GONE
        findViewById<FontTextView>(R.id.payment_in_progress).visibility = View.GONE
        findViewById<FontTextView>(R.id.bought).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.show_order_or_update_status).isEnabled = false
        findViewById<FontTextView>(R.id.show_order_or_update_status).setTextColor(ContextCompat.getColor(context, R.color.color_text_secondary))
    }

    // The receipt link is shown only when the caller says a receipt exists; with paymentStatus
    // already SUCCESS its text is the receipt label.
    fun showSuccessState(isPaymentReceiptShown: Boolean) {
        paymentStatus = PlatePaymentStatus.SUCCESS
        hideLoading()
        findViewById<FontButton>(R.id.buyButton).visibility = View.GONE
        removePulsar()
        findViewById<FontTextView>(R.id.payment_in_progress).visibility = View.GONE
        findViewById<FontTextView>(R.id.bought).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.show_order_or_update_status).setText(R.string.abandoned_cart_view_show_order)
        if (isPaymentReceiptShown) showReceiptLink() else hideReceiptLink()
        expandIfNeeded()
    }

    // Called by every public state method, so any loading started from the update-status click
    // ends when a new state arrives.
    private fun hideLoading() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<FontTextView>(R.id.show_order_or_update_status).isEnabled = true
        findViewById<FontTextView>(R.id.show_order_or_update_status).setTextColor(ContextCompat.getColor(context, R.color.contrast_primary))
    }

    // isShown is true only if the view and all its ancestors are visible and it is attached to a
    // window.
    fun isPulsarShown() = promoPulsarView?.isShown == true

    // Does nothing beyond clearing the field when no pulsar exists, so repeated calls are
    // harmless.
    fun removePulsar() {
        promoPulsarView?.let {
            findViewById<RelativeLayout>(R.id.buy_button_container).removeView(it)
        }
        promoPulsarView = null
    }

    private fun bindModel(model: AbandonedCartViewModel) {
        // Removes the listener from the previous bind so an old description cannot keep rewriting
        // the text.
        descriptionLayoutListener?.let { findViewById<FontTextView>(R.id.description_with_amount).removeOnLayoutChangeListener(it) }
        descriptionLayoutListener = null
        // With no description, only the amount template is shown and the hidden full description
        // is removed from layout.
        if (model.description.isNullOrBlank()) {
            findViewById<FontTextView>(R.id.description_with_amount).text = context.getString(R.string.abandoned_cart_amount_template, model.amount)
            findViewById<FontTextView>(R.id.description_hidden).visibility = View.GONE
        } else {
            val descriptionPlaceholder = context.getString(R.string.abandoned_cart_view_description_with_amount_template)

            findViewById<FontTextView>(R.id.description_with_amount).text =  String.format(descriptionPlaceholder, model.description, model.amount)
            // A listener is added on every bind with a non-blank description, and the one from the
            // previous bind is removed first, so only one is attached at a time.
            val layoutListener = object : View.OnLayoutChangeListener {

                // Working copy ending in an ellipsis, e.g. "Shoes" becomes "Shoes…"; it lives as
                // long as the listener, so shortening carries over between layout passes and never
                // grows back within one bind.
                private val truncatedDescription = StringBuilder(model.description).apply { append('…') }

                override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Drops description characters before the trailing ellipsis until the text with the amount is no longer cut off
                    while(findViewById<FontTextView>(R.id.description_with_amount).isEllipsized() && truncatedDescription.length >= 2) {
                        // Removes the character just before the ellipsis, so "Shoes…" becomes
                        // "Shoe…" then "Sho…"; the loop stops once the last line is no longer
                        // ellipsized or only "…" remains.
                        truncatedDescription.deleteCharAt(truncatedDescription.length - 2)
                        findViewById<FontTextView>(R.id.description_with_amount).text =  String.format(descriptionPlaceholder, truncatedDescription.toString(), model.amount)
                    }
                }

                // Looks only at the last line's ellipsis count; a view not yet laid out (null
                // layout) counts as not ellipsized, so the loop does not run.
                private fun TextView.isEllipsized() = layout?.let { it.lineCount > 0 && it.getEllipsisCount(it.lineCount - 1) > 0 } ?: false

            }
            descriptionLayoutListener = layoutListener
            findViewById<FontTextView>(R.id.description_with_amount).addOnLayoutChangeListener(layoutListener)
            findViewById<FontTextView>(R.id.description_hidden).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.description_hidden).text =  model.description
        }

        // The hidden amount line uses shortenText of the amount, while the visible line above uses
        // the raw amount.
        findViewById<FontTextView>(R.id.amount_hidden).text =  String.format(context.getString(R.string.abandoned_cart_view_amount), shortenText(model.amount))

        // Expanded plates wrap their content and show the arrow rotated by -180 degrees; collapsed
        // ones get the fixed mainContentHeight.
        if (model.showExpanded) {
            findViewById<ConstraintLayout>(R.id.main_content).layoutParams.height = LayoutParams.WRAP_CONTENT
            findViewById<ImageView>(R.id.arrow_expand_content).rotation = -180f
        } else {
            findViewById<ConstraintLayout>(R.id.main_content).layoutParams.height = mainContentHeight
        }
        // Any status other than AWAITING or SUCCESS, including null, ends in the default state.
        when (model.paymentStatus) {
            MailPaymentsMeta.Status.AWAITING -> showAwaitingState()
            MailPaymentsMeta.Status.SUCCESS -> showSuccessState(model.hasPaymentReceipt)
            else -> showDefaultState()
        }
        // Needed so the height set on layoutParams above takes effect.
        findViewById<ConstraintLayout>(R.id.main_content).requestLayout()
    }

    // Returns early while a pulsar exists, so repeated calls add no duplicates.
    fun showPulsar() {
        if (promoPulsarView != null) {
            return
        }
        val pulsarView = PulsarCircleView(context)
        val color = ContextCompat.getColor(pulsarView.context, R.color.promo_pulsar_color)
        val pulsarStrategy = AnimationType.PulsarDoubleType(AnimationType.PulsarFullType(color), 350, pulsarView.resources.getDimensionPixelSize(R.dimen.mail_view_plate_pulsar_border))
                .createStrategy(0, pulsarView.context)

        // Fills buy_button_container and is centred in it, so it lies over the buy button and
        // takes its clicks.
        pulsarView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            this.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        // The pulsar is removed before the presenter is told, so the promo is gone by the time
        // payment starts.
        pulsarView.setOnClickListener {
            removePulsar()
            presenter.onPayClicked(true)
        }
        pulsarView.setStrategy(pulsarStrategy)
        // Whether it animates is read from a boolean resource; when false the view is still added
        // but not running.
        pulsarView.setRunning(pulsarView.context.resources.getBoolean(R.bool.pay_from_letter_plates_promo_should_pulse))
        pulsarView.id = R.id.promo_pulsar_in_button
        promoPulsarView = pulsarView
        findViewById<RelativeLayout>(R.id.buy_button_container).addView(pulsarView)
    }

    // The text depends on paymentStatus, so callers must set the status first: SUCCESS shows the
    // receipt label, any other status the "more about payment" label.
    private fun showReceiptLink() {
        findViewById<FontTextView>(R.id.more_about_payment_or_payment_receipt).visibility = View.VISIBLE
        findViewById<View>(R.id.more_about_payment_touch_area).visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_border).visibility = View.VISIBLE

        when (paymentStatus) {
            PlatePaymentStatus.SUCCESS ->  findViewById<FontTextView>(R.id.more_about_payment_or_payment_receipt).setText(R.string.mailview_plate_show_payment_receipt)
            else -> findViewById<FontTextView>(R.id.more_about_payment_or_payment_receipt).setText(R.string.mailview_plate_more_about_payment)
        }
    }

    // Hides the label, its touch area and the bottom border together so no empty tappable area
    // remains.
    private fun hideReceiptLink() {
        findViewById<FontTextView>(R.id.more_about_payment_or_payment_receipt).visibility = View.GONE
        findViewById<View>(R.id.more_about_payment_touch_area).visibility = View.GONE
        findViewById<View>(R.id.bottom_border).visibility = View.GONE
    }

}
