/*
 * Renders a payment receipt plate in a mail view: it inflates its layout, fills it from a
 * ReceiptViewModel and switches between default, awaiting and success payment states. setModel
 * hands a non-null model to bindModel, which sets the texts and the starting height, then calls
 * one of the three show*State methods based on the model's status. Each show*State method records
 * paymentStatus, and the two click listeners read it to decide which presenter call a tap makes.
 * The presenter must be assigned before any tap. The promo pulsar is created on demand in
 * pulsar_layout and is removed when it is tapped or when the plate enters the awaiting or success
 * state.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.my.mail.R

import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate.PlatePaymentStatus
import ru.pelraro.ui.fragments.tutorial.pulsarView.AnimationType
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.uikit.view.FontTextView

// Views of mailview_receipt_view by id, looked up on each access (in place of kotlinx.android.synthetic).
private val android.view.View.arrow_expand_content get() = findViewById<android.view.View>(R.id.arrow_expand_content)
private val android.view.View.main_content get() = findViewById<android.view.ViewGroup>(R.id.main_content)
private val android.view.View.hidden_content_divider get() = findViewById<android.view.View>(R.id.hidden_content_divider)
private val android.view.View.period_label get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.period_label)
private val android.view.View.payer_label get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.payer_label)
private val android.view.View.account_label get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.account_label)
private val android.view.View.show_receipt_or_update_status get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.show_receipt_or_update_status)
private val android.view.View.period get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.period)
private val android.view.View.payer get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.payer)
private val android.view.View.account get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.account)
private val android.view.View.amount_hidden get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.amount_hidden)
private val android.view.View.more_about_payment_or_payment_receipt get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.more_about_payment_or_payment_receipt)
private val android.view.View.paid get() = findViewById<android.widget.TextView>(R.id.paid)
private val android.view.View.collapse_button get() = findViewById<android.view.View>(R.id.collapse_button)
private val android.view.View.payBtn get() = findViewById<android.view.View>(R.id.payBtn)
private val android.view.View.more_about_payment_touch_area get() = findViewById<android.view.View>(R.id.more_about_payment_touch_area)
private val android.view.View.payment_in_progress get() = findViewById<android.view.View>(R.id.payment_in_progress)
private val android.view.View.amount get() = findViewById<android.widget.TextView>(R.id.amount)
private val android.view.View.pulsar_layout get() = findViewById<android.view.ViewGroup>(R.id.pulsar_layout)
private val android.view.View.progress_bar get() = findViewById<android.view.View>(R.id.progress_bar)
private val android.view.View.bottom_border get() = findViewById<android.view.View>(R.id.bottom_border)

class ReceiptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractPlate(context, attrs, defStyleAttr) {
    // Last model passed to setModel; passing null stores null but leaves the views showing the
    // previous data.
    private var model: ReceiptViewModel? = null

    // Non-null only between showPulsar and removePulsar; while it is set, showPulsar adds no
    // second pulsar.
    private var promoPulsarView: View? = null

    // Every click listener calls this, so a tap before it is assigned throws
    // UninitializedPropertyAccessException.
    lateinit var presenter: ReceiptViewPresenter

    // Mirrors the last show*State call; the click listeners and showMoreAboutPayment branch on it.
    private var paymentStatus = PlatePaymentStatus.DEFAULT

    override fun getArrowView(): View = arrow_expand_content
    override fun getContentView(): ViewGroup = main_content
    override fun getCollapsedView(): View = hidden_content_divider
    // On the JVM a FontTextView array is also a View array, so this cast succeeds at runtime.
    @Suppress("UNCHECKED_CAST")
    override fun getAnimatedViews(): Array<View> = animatedTextViews() as Array<View>

    // Equal height counts as collapsed; before the first layout the height is 0, so this returns
    // false.
    override fun isExpanded(): Boolean {
        return main_content.height > mainContentHeight
    }

    // Builds a new array on each call, and each element is looked up again with findViewById.
    fun animatedTextViews(): Array<FontTextView> {
        return arrayOf(
            period_label,
            payer_label,
            account_label,
            show_receipt_or_update_status,
            period,
            payer,
            account,
            amount_hidden,
            more_about_payment_or_payment_receipt
        )
    }

    init {
        // Must run before any of the view getters above, since they search this view's children;
        // with a null root the inflated root's layout params are dropped, and addView gives it
        // default ones.
        addView(View.inflate(context, R.layout.mailview_receipt_view, null))
        // Tints the left compound drawable of the paid label with the success colour.
        paid.compoundDrawables[0].colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.color_success), PorterDuff.Mode.SRC_IN)

        collapse_button.setOnClickListener {
            presenter.toggleExpanded()
        }
        payBtn.setOnClickListener {
            presenter.onPayClicked(false)
        }
        // In DEFAULT this opens the receipt; in AWAITING it shows progress and asks for a status
        // refresh, and the progress stays until the next show*State call; other states ignore the
        // tap.
        show_receipt_or_update_status.setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onShowReceiptClick()
                PlatePaymentStatus.AWAITING -> {
                    showProgress()
                    presenter.onUpdateStatusClicked()
                }
                else -> {}
            }
        }
        // DEFAULT opens the payment info and SUCCESS opens the payment receipt; in AWAITING the
        // touch area is hidden anyway.
        more_about_payment_touch_area.setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onFindOutMoreClicked()
                PlatePaymentStatus.SUCCESS -> presenter.onPaymentReceiptClicked()
                else -> {}
            }
        }
    }

    fun setModel(model: ReceiptViewModel?) {
        this.model = model
        model?.let {
            bindModel(it)
        }
    }

    // A null buttonTextRes hides the secondary button; unlike the other two states, this one
    // leaves any pulsar in place.
    fun showDefaultState(@StringRes buttonTextRes: Int?) {
        paymentStatus = PlatePaymentStatus.DEFAULT
        hideProgress()
        payBtn.visibility = View.VISIBLE
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.GONE
        if (buttonTextRes != null) {
            show_receipt_or_update_status.visibility = View.VISIBLE
            show_receipt_or_update_status.setText(buttonTextRes)
        } else {
            show_receipt_or_update_status.visibility = View.GONE
        }
        // paymentStatus is already DEFAULT here, so the link gets the "more about payment" text.
        showMoreAboutPayment()
        expandIfNeeded()
    }

    // The pay button and pulsar go away, and the secondary button becomes the status refresh
    // action handled in init.
    fun showAwaitingState() {
        paymentStatus = PlatePaymentStatus.AWAITING
        hideProgress()
        payBtn.visibility = View.GONE
        removePulsar()
        payment_in_progress.visibility = View.VISIBLE
        paid.visibility = View.GONE
        show_receipt_or_update_status.visibility = View.VISIBLE
        show_receipt_or_update_status.setText(R.string.mailview_plate_update_payment_status)
        hideMoreAboutPayment()
        expandIfNeeded()
    }

    // showFeedback decides whether the receipt link is shown; since paymentStatus is set first,
    // the link gets the receipt text.
    fun showSuccessState(showFeedback: Boolean) {
        paymentStatus = PlatePaymentStatus.SUCCESS
        hideProgress()
        payBtn.visibility = View.GONE
        removePulsar()
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.VISIBLE
        show_receipt_or_update_status.visibility = View.GONE
        if (showFeedback) {
            showMoreAboutPayment()
        } else {
            hideMoreAboutPayment()
        }
        expandIfNeeded()
    }

    private fun bindModel(model: ReceiptViewModel) {
        // String.format uses the default locale to fill the resource's format string with the
        // amount.
        amount.text = String.format(context.getString(R.string.receipt_view_bill_text), model.amount)
        // Period and payer rows are shown only for non-blank values, and each label is hidden
        // together with its value.
        if (!model.period.isNullOrBlank()) {
            period.text = model.period
            period_label.visibility = View.VISIBLE
            period.visibility = View.VISIBLE
        } else {
            period_label.visibility = View.GONE
            period.visibility = View.GONE
        }
        if (!model.payer.isNullOrBlank()) {
            payer.text = model.payer
            payer_label.visibility = View.VISIBLE
            payer.visibility = View.VISIBLE
        } else {
            payer_label.visibility = View.GONE
            payer.visibility = View.GONE
        }
        account.text = model.account
        amount_hidden.text = String.format(context.getString(R.string.receipt_view_amount), shortenText(model.amount))
        // Expanded uses WRAP_CONTENT and the arrow turned 180 degrees; collapsed clips
        // main_content to getMainContentHeight, which isExpanded compares against.
        if (model.showExpanded) {
            main_content.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            arrow_expand_content.rotation = -180f
        } else {
            main_content.layoutParams.height = mainContentHeight
        }

        // Any status other than AWAITING or SUCCESS, including null, falls back to the default
        // state with the model's button text.
        when (model.paymentStatus) {
            MailPaymentsMeta.Status.AWAITING -> {
                showAwaitingState()
            }
            MailPaymentsMeta.Status.SUCCESS -> {
                showSuccessState(model.hasPaymentReceipt)
            }
            else -> {
                showDefaultState(model.buttonTextRes)
            }
        }
        // The layout params height was changed in place above, which does not itself schedule a
        // new layout.
        main_content.requestLayout()
    }

    // False when no pulsar exists, or when it or an ancestor is not visible or not attached.
    fun isPulsarShown(): Boolean {
        return promoPulsarView?.isShown ?: false
    }

    // Repeated calls are ignored while a pulsar exists, so at most one is in pulsar_layout.
    fun showPulsar() {
        if (promoPulsarView != null) {
            return
        }
        promoPulsarView =
            PulsarCircleView(context).apply {
                val color = ContextCompat.getColor(context, R.color.promo_pulsar_color)
                val pulsarType = AnimationType.PulsarDoubleType(
                    AnimationType.PulsarFullType(color),
                    350L,
                    resources.getDimensionPixelSize(R.dimen.mail_view_plate_pulsar_border)
                )
                val pulsarStrategy = pulsarType.createStrategy(0, context)
                // MATCH_PARENT centred params let the pulsar cover pulsar_layout; the centre rule
                // takes effect only under a RelativeLayout parent.
                layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                // Tapping the pulsar removes it and opens payment through the presenter.
                setOnClickListener {
                    removePulsar()
                    presenter.onPayClicked(true)
                }
                setStrategy(pulsarStrategy)
                // If the boolean resource is false, the pulsar is added but does not animate, yet
                // it still takes taps.
                setRunning(context.resources.getBoolean(R.bool.pay_from_letter_plates_promo_should_pulse))
                id = R.id.promo_pulsar_in_button
            }
        promoPulsarView.apply { pulsar_layout.addView(this) }
    }

    // Calling this with no pulsar does nothing harmful; clearing the field lets a later showPulsar
    // build a new one.
    fun removePulsar() {
        promoPulsarView?.run { pulsar_layout.removeView(this) }
        promoPulsarView = null
    }

    // Hides all three status indicators and disables the status button, so a second tap cannot
    // start another refresh while one is pending.
    private fun showProgress() {
        payBtn.visibility = View.GONE
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.GONE
        progress_bar.visibility = View.VISIBLE
        show_receipt_or_update_status.isEnabled = false
        show_receipt_or_update_status.setTextColor(ContextCompat.getColor(context, R.color.color_text_secondary))
    }

    // Called first by each show*State method, so the progress state ends only when the presenter
    // applies a new state.
    private fun hideProgress() {
        progress_bar.visibility = View.GONE
        show_receipt_or_update_status.isEnabled = true
        show_receipt_or_update_status.setTextColor(ContextCompat.getColor(context, R.color.contrast_primary))
    }

    // The label depends on paymentStatus, so callers must set that field before calling this.
    private fun showMoreAboutPayment() {
        more_about_payment_or_payment_receipt.visibility = View.VISIBLE
        more_about_payment_touch_area.visibility = View.VISIBLE
        bottom_border.visibility = View.VISIBLE
        when (paymentStatus) {
            PlatePaymentStatus.SUCCESS ->
                more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_show_payment_receipt)
            else ->
                more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_more_about_payment)
        }
    }

    // The touch area and border are hidden together with the text, so no tappable strip remains.
    private fun hideMoreAboutPayment() {
        more_about_payment_or_payment_receipt.visibility = View.GONE
        more_about_payment_touch_area.visibility = View.GONE
        bottom_border.visibility = View.GONE
    }
}
