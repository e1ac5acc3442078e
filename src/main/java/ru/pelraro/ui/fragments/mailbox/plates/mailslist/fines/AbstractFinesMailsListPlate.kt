/*
 * Holds the binding shared by fines plates in the mail list. The presenter decides availability,
 * and the plate fills a reusable view from payment metadata. bindPlate turns the meta into a
 * FinesViewModel through basePresenter. It then lets the subclass bind its own part, fills the
 * text lines and pay button, applies the status and wires the pay tap. Taps go to the presenter's
 * onPayClicked, and the presenter calls back through openPaymentUrl and getFormattedString.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.my.mail.R
import ru.pelraro.logic.content.MailItem
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.AbstractMailsListPaymentPlate
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlatesDelegate
import ru.pelraro.ui.webview.PaymentActivity

abstract class AbstractFinesMailsListPlate(context: Context) : AbstractMailsListPaymentPlate<FinesViewModel>(context), FinesPlatePresenter.View {

    companion object {}

    /**
     * Returns false when getMeta gives null for the message. Otherwise it returns the presenter's
     * isAvailable verdict for that meta.
     */
    override fun <T : MailItem<*>> canHandle(message: T): Boolean =
            getMeta(message)?.run { basePresenter.isAvailable(this) } ?: false

    /**
     * The view model is built once per bind and shared by the text binding and applyStatus. The
     * click listener is set on every bind, so it always carries the current message.
     */
    override fun bindPlate(view: View, meta: MailPaymentsMeta, messageId: String, delegate: MailsListPlatesDelegate.TransactionIconDelegate) {
        val viewModel = basePresenter.convert(meta)
        bindPlateView(view, delegate)
        bindFinesView(view, viewModel)
        applyStatus(view, viewModel.paymentStatus)
        setPayClickListener(view, messageId, meta)
    }

    protected abstract fun bindPlateView(root: View, delegate: MailsListPlatesDelegate.TransactionIconDelegate)

    private fun bindFinesView(view: View, viewModel: FinesViewModel) {
        bindPrimaryLine(view, viewModel)
        bindSecondaryLines(view, viewModel)
        val payButton = view.findViewById<Button>(R.id.pay_button)
        // The button label is the pay string formatted with the view model amount.
        payButton.text = context.getString(R.string.mails_list_payment_plate_pay_text, viewModel.amount)
        tintPaidStatus(view.findViewById<TextView>(R.id.paid))
    }

    private fun bindPrimaryLine(view: View, viewModel: FinesViewModel) {
        // Both branches set visibility because the view may keep state from an earlier bind.
        if (viewModel.primaryLineText.isBlank()) {
            view.findViewById<TextView>(R.id.primary_line).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.primary_line).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.primary_line).text = viewModel.primaryLineText
        }
    }

    private fun bindSecondaryLines(view: View, viewModel: FinesViewModel) {

        val beginLine = view.findViewById<TextView>(R.id.secondary_line_begin)
        beginLine.visibility = View.VISIBLE
        beginLine.text = viewModel.secondaryLine.firstPart.text
        // Car numbers get letter spacing 0.05 and small caps through the "smcp" font feature.
        // Other text resets both values so reused views drop that styling.
        if (viewModel.secondaryLine.firstPart.isCarNumber) {
            beginLine.letterSpacing = 0.05f
            beginLine.fontFeatureSettings = "smcp"
        } else {
            beginLine.letterSpacing = 0f
            beginLine.fontFeatureSettings = null
        }

        val endLine = view.findViewById<TextView>(R.id.secondary_line_end)
        endLine.visibility = View.VISIBLE
        // A missing second part gives empty text. The end line stays VISIBLE but gets a zero start
        // margin, so it leaves no gap.
        val endLineText = viewModel.secondaryLine.secondPart?.text ?: ""
        endLine.text = endLineText
        if (endLineText.isNotBlank()) {
            if (viewModel.secondaryLine.secondPart?.isCarNumber == true) {
                endLine.letterSpacing = 0.05f
                endLine.fontFeatureSettings = "smcp"
                endLine.setStartMargin(context.resources.getDimensionPixelSize(R.dimen.mails_list_payments_car_number_margin_start))
            } else {
                endLine.letterSpacing = 0f
                endLine.fontFeatureSettings = null
                endLine.setStartMargin(context.resources.getDimensionPixelSize(R.dimen.mails_list_payments_secondary_line_end_margin_start))
            }
        } else {
            endLine.setStartMargin(0)
        }

        // When a primary line is shown, both secondary parts use the secondary text color. Without
        // one, they take the main text color.
        if (!viewModel.primaryLineText.isBlank()) {
            beginLine.setTextColor(ContextCompat.getColor(context, R.color.color_text_secondary))
            endLine.setTextColor(ContextCompat.getColor(context, R.color.color_text_secondary))
        } else {
            beginLine.setTextColor(ContextCompat.getColor(context, R.color.color_text))
            endLine.setTextColor(ContextCompat.getColor(context, R.color.color_text))
        }
    }

    /**
     * Margin is only changed when the layout params are MarginLayoutParams. For any other params
     * this does nothing.
     */
    private fun View.setStartMargin(margin: Int) {
        val layoutParams = layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.marginStart = margin
        }
    }

    /**
     * The lambda captures this bind's messageId and meta. The status is passed as its toString
     * text.
     */
    private fun setPayClickListener(view: View, messageId: String, meta: MailPaymentsMeta) {
        view.findViewById<View>(R.id.pay_button).setOnClickListener {
            basePresenter.onPayClicked(messageId,
                    meta.skin,
                    meta.merchantId,
                    meta.status.toString(),
                    meta.paymentURL)
        }
    }

    /**
     * Starts PaymentActivity from the plate's context, with the URL under the "extra_url" key.
     */
    override fun openPaymentUrl(url: String) {
        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("extra_url", url)
        context.startActivity(intent)
    }

    /**
     * Lets the presenter format string resources with this plate's context. The args are spread
     * into getString.
     */
    override fun getFormattedString(@StringRes id: Int, vararg args: Any?): String {
        return context.getString(id, *args)
    }
}
