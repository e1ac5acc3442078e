/*
 * Displays one fine as a plate inside a letter: it inflates its layout, fills amounts, document
 * number and violation details from a FinesViewModel, and switches among default, awaiting and
 * success payment states. Assigning model runs bindModel. bindModel fills the texts, lets the skin
 * hide some views, sets the collapsed or expanded height, then calls exactly one of the three
 * state methods. Taps are forwarded to presenter, and paymentStatus, set by the state methods,
 * decides which presenter call the shared buttons make. An optional pulsing promo overlay can be
 * added to promoLayout and is removed once payment is awaiting or done.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.tutorial.pulsarView.AnimationType
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.uikit.view.FontTextView

// Views of mailview_fines_view by id, looked up on each access (in place of kotlinx.android.synthetic).
private val android.view.View.paid get() = findViewById<android.widget.TextView>(R.id.paid)
private val android.view.View.expand_touch_area get() = findViewById<android.view.View>(R.id.expand_touch_area)
private val android.view.View.payButton get() = findViewById<android.view.View>(R.id.payButton)
private val android.view.View.show_photo_or_update_status_or_check_fines get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.show_photo_or_update_status_or_check_fines)
private val android.view.View.more_about_payment_touch_area get() = findViewById<android.view.View>(R.id.more_about_payment_touch_area)
/**
 * Typed as View but cast to ViewGroup in getContentView, so the layout must give this id to a
 * ViewGroup.
 */
private val android.view.View.main_content get() = findViewById<android.view.View>(R.id.main_content)
private val android.view.View.arrow_expand_content get() = findViewById<android.view.View>(R.id.arrow_expand_content)
private val android.view.View.hidden_content_divider get() = findViewById<android.view.View>(R.id.hidden_content_divider)
private val android.view.View.pay_with_discount_top get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.pay_with_discount_top)
private val android.view.View.for_document_label get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.for_document_label)
private val android.view.View.document_number get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.document_number)
private val android.view.View.description get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.description)
private val android.view.View.violation_place get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.violation_place)
private val android.view.View.pay_with_discount_bottom get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.pay_with_discount_bottom)
private val android.view.View.more_about_payment_or_payment_receipt get() = findViewById<ru.pelraro.uikit.view.FontTextView>(R.id.more_about_payment_or_payment_receipt)
private val android.view.View.payment_in_progress get() = findViewById<android.view.View>(R.id.payment_in_progress)
private val android.view.View.amount get() = findViewById<android.widget.TextView>(R.id.amount)
private val android.view.View.promoLayout get() = findViewById<android.view.ViewGroup>(R.id.promoLayout)
private val android.view.View.progress_bar get() = findViewById<android.view.View>(R.id.progress_bar)
private val android.view.View.bottom_border get() = findViewById<android.view.View>(R.id.bottom_border)

/**
 * Relies on AbstractPlate for mainContentHeight and expandIfNeeded, and supplies it with the
 * content, arrow, divider and animated views.
 */
class FinesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractPlate(context, attrs, defStyleAttr) {
    // Every click listener reads this, so it must be assigned before the first tap or Kotlin
    // throws UninitializedPropertyAccessException.
    lateinit var presenter: FinesViewPresenter
    // Non-null only while a promo overlay is attached to promoLayout; showPromo uses it to avoid
    // adding a second one.
    private var promoView: View? = null

    // Only a non-null value triggers binding; assigning null keeps whatever the views already
    // show.
    var model: FinesViewModel? = null
        set(value) {
            field = value
            value?.let { bindModel(it) }
        }

    // Written only by the three state methods and read by the click listeners and
    // showMoreAboutPayment.
    private var paymentStatus = PlatePaymentStatus.DEFAULT
    // Copied from the model in bindModel; showSuccessState compares against it to decide whether
    // the amount text must be redrawn.
    private var withDiscount = false
    // Stays COMPACT until a model is bound.
    private var skin: Configuration.GibddPlateSkin = Configuration.GibddPlateSkin.COMPACT

    init {
        // Inflated with no root, so the root's layout_ attributes are not applied; addView gives
        // it the parent's default params.
        addView(View.inflate(context, R.layout.mailview_fines_view, null))
        // SRC_IN keeps the shape of the left compound drawable but paints it entirely in the
        // success colour.
        paid.compoundDrawables[0].setColorFilter(
            PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.color_success),
                PorterDuff.Mode.SRC_IN
            )
        )
        expand_touch_area.setOnClickListener { presenter.toggleExpanded() }
        payButton.setOnClickListener {
            presenter.onPayClicked(false)
        }
        // One button serves three roles by status: photos when unpaid, status refresh while
        // awaiting, finding more fines after success.
        show_photo_or_update_status_or_check_fines.setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onShowPhotosClick()
                PlatePaymentStatus.AWAITING -> {
                    // Progress is shown first so the button is disabled and shows the secondary
                    // colour while the refresh runs; the next state method re-enables it through
                    // hideProgress.
                    showProgress()
                    presenter.onUpdateStatusClicked()
                }
                PlatePaymentStatus.SUCCESS -> presenter.onFindFinesClick()
            }
        }
        more_about_payment_touch_area.setOnClickListener {
            // In AWAITING the tap does nothing, and hideMoreAboutPayment has already hidden this
            // area in that state.
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onFindOutMoreClicked()
                PlatePaymentStatus.SUCCESS -> presenter.onPaymentReceiptClicked()
                else -> {}
            }
        }
    }

    // The cast works because JVM arrays are covariant, but the runtime type stays FontTextView[],
    // so writing any other View into it throws ArrayStoreException.
    override fun getAnimatedViews(): Array<View> =
        createCollapseAnimation() as Array<View>

    override fun isExpanded(): Boolean {
        // Collapsed height equals mainContentHeight exactly, so only a strictly taller view counts
        // as expanded; with mainContentHeight 120, a height of 300 gives true and 120 gives false.
        return main_content.height > mainContentHeight
    }

    override fun getContentView(): ViewGroup {
        return main_content as ViewGroup
    }

    override fun getArrowView(): View {
        return arrow_expand_content
    }

    override fun getCollapsedView(): View {
        return hidden_content_divider
    }

    // The same eight views are returned whether or not they are currently visible.
    fun createCollapseAnimation() : Array<FontTextView> {
        return arrayOf(pay_with_discount_top, for_document_label, document_number, description,
            violation_place, pay_with_discount_bottom, show_photo_or_update_status_or_check_fines,
            more_about_payment_or_payment_receipt)
    }

    fun showDefaultState(showPhotoButton: Boolean) {
        paymentStatus = PlatePaymentStatus.DEFAULT
        hideProgress()
        payButton.visibility = View.VISIBLE
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.GONE
        if (showPhotoButton) {
            show_photo_or_update_status_or_check_fines.visibility = View.VISIBLE
            show_photo_or_update_status_or_check_fines.setText(R.string.fines_view_show_photo)
        } else {
            show_photo_or_update_status_or_check_fines.visibility = View.GONE
        }
        // Both discount labels are shown, then the skin hides one: COMPACT hides the top one,
        // EXTENDED the bottom one.
        if (withDiscount) {
            pay_with_discount_top.visibility = View.VISIBLE
            pay_with_discount_bottom.visibility = View.VISIBLE
            applySkinVisibility()
        } else {
            pay_with_discount_top.visibility = View.GONE
            pay_with_discount_bottom.visibility = View.GONE
        }
        // paymentStatus is already DEFAULT here, so the link reads "more about payment".
        showMoreAboutPayment()
        expandIfNeeded()
    }

    fun showAwaitingState() {
        paymentStatus = PlatePaymentStatus.AWAITING
        hideProgress()
        payButton.visibility = View.GONE
        removePromo()
        payment_in_progress.visibility = View.VISIBLE
        paid.visibility = View.GONE
        show_photo_or_update_status_or_check_fines.visibility = View.VISIBLE
        show_photo_or_update_status_or_check_fines.setText(R.string.mailview_plate_update_payment_status)
        pay_with_discount_top.visibility = View.GONE
        pay_with_discount_bottom.visibility = View.GONE
        hideMoreAboutPayment()
        expandIfNeeded()
    }

    // discount may differ from what was bound, for example when a payment made with the discount
    // arrives after a bind without it.
    fun showSuccessState(moreAboutPayment: Boolean, discount: Boolean) {
        paymentStatus = PlatePaymentStatus.SUCCESS
        // With withDiscount true and discount false, the amount switches to the full model amount;
        // equal values leave the text untouched.
        if (withDiscount != discount) {
            withDiscount = discount

            if (withDiscount) {
                amount.text = context.getString(R.string.fines_view_amount_with_discount)
                    .format(model?.amountWithDiscount)
            } else amount.text = context.getString(R.string.fines_view_amount)
                .format(model?.amount)
        }
        hideProgress()
        payButton.visibility = View.GONE
        removePromo()
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.VISIBLE
        show_photo_or_update_status_or_check_fines.visibility = View.VISIBLE
        show_photo_or_update_status_or_check_fines.setText(R.string.fines_view_check_fines)
        // Once paid, no discount deadline is shown, whatever the discount value.
        pay_with_discount_top.visibility = View.GONE
        pay_with_discount_bottom.visibility = View.GONE
        if (moreAboutPayment) {
            showMoreAboutPayment()
        } else {
            hideMoreAboutPayment()
        }
        expandIfNeeded()
    }

    fun isPromoShown(): Boolean {
        // isShown is false when the view or any ancestor is not visible or attached, and false
        // when there is no promo.
        return promoView?.isShown ?: false
    }

    // With no promo this only leaves the field null, so repeated calls are harmless.
    fun removePromo() {
        promoView?.let {
            promoLayout.removeView(it)
        }
        promoView = null
    }

    // Order matters: texts and visibilities first, then the skin hides views, then height, then
    // the state method, which may show or hide the discount labels again.
    private fun bindModel(model: FinesViewModel) {
        withDiscount = model.withDiscount
        if (withDiscount) {
            amount.text = context.getString(R.string.fines_view_amount_with_discount)
                .format(model.amountWithDiscount)
            pay_with_discount_top.visibility = View.VISIBLE
            pay_with_discount_bottom.visibility = View.VISIBLE
            context.getString(R.string.fines_view_pay_with_discount_until, model.discountDeadline )
                .let { discountDeadlineText ->
                    pay_with_discount_top.text = discountDeadlineText
                    pay_with_discount_bottom.text = discountDeadlineText
                }
        } else {
            amount.text = context.getString(R.string.fines_view_amount)
                .format(model.amount)
            pay_with_discount_top.visibility = View.GONE
            pay_with_discount_bottom.visibility = View.GONE
        }
        // A null or blank number hides both the label and the value, so the label never appears
        // alone.
        if (model.documentNumber.isNullOrBlank()) {
            for_document_label.visibility = View.GONE
            document_number.visibility = View.GONE
        } else {
            for_document_label.visibility = View.VISIBLE
            document_number.visibility = View.VISIBLE
            document_number.text = context.getString(R.string.fines_view_document_number_template)
                .format(model.documentNumber)
        }

        if (model.description.isNullOrBlank()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.text = model.description
        }
        if (model.violationPlace.isNullOrBlank()) {
            violation_place.visibility = View.GONE
        } else {
            violation_place.visibility = View.VISIBLE
            violation_place.text = model.violationPlace
        }
        skin = model.skin
        // Runs after the fields above, so the skin wins; a COMPACT plate hides the description
        // even when the model has one.
        applySkinVisibility()
        if (model.showExpanded) {
            main_content.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            // The arrow is turned half a turn to mark the expanded state.
            arrow_expand_content.rotation = -180f
        } else {
            // When collapsed, the content is clipped to mainContentHeight. isExpanded() compares
            // the measured height against that same value.
            main_content.layoutParams.height = mainContentHeight
        }
        // Any status other than AWAITING or SUCCESS falls through to the default state.
        when (model.paymentStatus) {
            MailPaymentsMeta.Status.AWAITING -> showAwaitingState()
            // withDiscount was just copied from the model, so showSuccessState finds no change and
            // keeps the amount set above.
            MailPaymentsMeta.Status.SUCCESS -> showSuccessState(model.hasPaymentReceipt, withDiscount)
            else -> showDefaultState(model.showPhotosEnabled)
        }
        // Changing layoutParams.height in place does not start a layout pass by itself, so one is
        // requested here.
        main_content.requestLayout()
    }

    // Hides the views that the current plate skin does not show
    private fun applySkinVisibility() {
        // Branches only hide views; nothing is made visible again until bindModel or a state
        // method sets it.
        when (skin) {
            Configuration.GibddPlateSkin.COMPACT -> {
                pay_with_discount_top.visibility = View.GONE
                description.visibility = View.GONE
                violation_place.visibility = View.GONE
            }
            Configuration.GibddPlateSkin.EXTENDED -> {
                for_document_label.visibility = View.GONE
                pay_with_discount_bottom.visibility = View.GONE
            }
        }
    }

    fun showPromo() {
        // Returning early keeps at most one overlay in promoLayout.
        if (promoView != null) {
            return
        }
        promoView = PulsarCircleView(context).apply {
            setStrategy(AnimationType.PulsarDoubleType(AnimationType.PulsarFullType(
                ContextCompat.getColor(context, R.color.promo_pulsar_color)), 350L,
                context.resources.getDimensionPixelSize(R.dimen.mail_view_plate_pulsar_border))
                .createStrategy(0, context))
        }.also {
            // Fills and centres within promoLayout so the pulse covers the pay button area.
            it.layoutParams = RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
            it.setOnClickListener {
                // Tapping the promo removes it and opens payment in a single step.
                removePromo()
                // true tells the presenter the payment started from the promo, unlike the pay
                // button, which passes false.
                presenter.onPayClicked(true)
            }
            // Whether the overlay pulses comes from a boolean resource, so it can differ by
            // configuration.
            it.setRunning(context.resources.getBoolean(R.bool.pay_from_letter_plates_promo_should_pulse))
            // A fixed id lets other code find the overlay by R.id.promo_pulsar_in_button.
            it.id = R.id.promo_pulsar_in_button
        }
        promoLayout.addView(promoView)
    }

    private fun showMoreAboutPayment() {
        more_about_payment_or_payment_receipt.visibility = View.VISIBLE
        more_about_payment_touch_area.visibility = View.VISIBLE
        bottom_border.visibility = View.VISIBLE
        // The text depends on paymentStatus, so the state methods set the status before calling
        // this.
        when (paymentStatus) {
            PlatePaymentStatus.SUCCESS -> more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_show_payment_receipt)
            else -> more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_more_about_payment)
        }
    }

    private fun hideMoreAboutPayment() {
        more_about_payment_or_payment_receipt.visibility = View.GONE
        more_about_payment_touch_area.visibility = View.GONE
        bottom_border.visibility = View.GONE
    }

    // Hides all three status indicators, pay button, in-progress mark and paid mark, so only the
    // spinner shows; the next state method restores the right one.
    private fun showProgress() {
        payButton.visibility = View.GONE
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.GONE
        progress_bar.visibility = View.VISIBLE
        show_photo_or_update_status_or_check_fines.isEnabled = false
        show_photo_or_update_status_or_check_fines.setTextColor(ContextCompat.getColor(context, R.color.color_text_secondary))
    }

    // Only the spinner and the shared button are reset here; the status indicators are left to the
    // calling state method.
    private fun hideProgress() {
        progress_bar.visibility = View.GONE
        show_photo_or_update_status_or_check_fines.isEnabled = true
        show_photo_or_update_status_or_check_fines.setTextColor(ContextCompat.getColor(context, R.color.contrast_primary))
    }
}
