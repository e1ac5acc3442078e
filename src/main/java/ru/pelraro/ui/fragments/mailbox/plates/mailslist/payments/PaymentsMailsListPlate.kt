/*
 * Binds a payment plate in the mail list and launches payment when its button is tapped. canHandle
 * lets the presenter accept or reject the message's payments meta. bindPlate has the presenter
 * convert the meta into a PaymentsViewModel, then fills the view from it: an image or icon, the
 * text lines, the status and the pay button. A button tap goes to the presenter, which can call
 * back openUrl to start PaymentActivity with the url. Images are loaded through the image loader
 * tied to the current login.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.my.mail.R
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.content.MailItem
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.AbstractMailsListPaymentPlate
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.BasePaymentsPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlatesDelegate
import ru.pelraro.ui.webview.PaymentActivity
import ru.pelraro.utils.Locator

class PaymentsMailsListPlate(context: Context) : AbstractMailsListPaymentPlate<PaymentsViewModel>(context), PaymentsPlatePresenter.View {

    val presenter: PaymentsPlatePresenter = createPresenter()

    override val basePresenter: BasePaymentsPlatePresenter<PaymentsViewModel>
        get() = presenter

    /**
     * A message without payments meta is never handled; otherwise the presenter's isAvailable
     * decides.
     */
    override fun <T : MailItem<*>> canHandle(message: T): Boolean = getMeta(message)?.let(presenter::isAvailable) ?: false

    override fun bindPlate(view: View, meta: MailPaymentsMeta, messageId: String, delegate: MailsListPlatesDelegate.TransactionIconDelegate) {
        // The meta is converted once, and each bind step below reads this same model; the button
        // listener gets the raw meta fields instead.
        val model = presenter.convert(meta)
        bindState(view, model, delegate)
        bindLines(view, model)
        applyStatus(view, model.paymentStatus)
        bindPayButton(view, messageId, meta)
    }

    override fun openUrl(url: String) {
        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("extra_url", url)
        context.startActivity(intent)
    }

    /**
     * A blank skin (empty or whitespace) falls back to "payment_plate".
     */
    override fun getMetaTag(meta: MailPaymentsMeta): String = meta.skin.takeIf { !it.isBlank() } ?: "payment_plate"

    /**
     * Lets the presenter format resource strings through the plate's context without holding one
     * itself.
     */
    override fun getString(id: Int, vararg args: Any?): String = context.getString(id, *args)

    private fun bindState(view: View, model: PaymentsViewModel, delegate: MailsListPlatesDelegate.TransactionIconDelegate) {
        // A null or blank preview url shows the icon group; any other value shows the preview. The
        // !! below relies on the non-null value this check just saw being read again.
        if (model.previewImageUrl.isNullOrBlank()) {
            showIconsGroup(view)
            setupIconContainer(view)
            bindTransactionIcon(view, delegate)
        } else {
            showPreview(view)
            setPlaceholderIcon(view, delegate.getTransactionInfo())
            showPreviewImage(view)
            // The preview is shown with a placeholder icon first, and shown again from the load
            // callback once the bitmap arrives.
            loadPreviewImage(view, model.previewImageUrl!!)
        }
    }

    private fun loadPreviewImage(view: View, url: String) {
        val previewImage: ImageView = view.findViewById(R.id.preview_image)
        loadImage(previewImage, url) { showPreview(view) }
    }

    /**
     * The icon comes from the first source that works, in this order. First, the presenter's
     * paymentUrl, loaded as a remote image. Next, the delegate's transaction info, tinted with its
     * color, after which the delegate is reset. Then the presenter's own transaction info, tinted
     * the same way but without a reset. If none works, the whole icon container is hidden.
     */
    private fun bindTransactionIcon(view: View, delegate: MailsListPlatesDelegate.TransactionIconDelegate) {
        val imageView = view.findViewById<ImageView>(R.id.transaction_icon)
        val paymentUrl = presenter.paymentUrl
        if (paymentUrl != null) {
            // Returns even if there is no current login and loadImage does nothing, so the other
            // icon sources are not tried.
            loadImage(imageView, paymentUrl)
            return
        }
        val logoRes = delegate.getTransactionInfo()
        if (logoRes != null) {
            val drawable = context.getDrawable(logoRes.iconRes)
            if (drawable != null) {
                val color = ContextCompat.getColor(context, logoRes.colorRes)
                drawable.setTint(color)
                imageView.setImageDrawable(drawable)
                delegate.reset()
                return
            }
        }
        val fallbackInfo = presenter.getTransactionInfo()
        if (fallbackInfo != null) {
            val drawable = context.getDrawable(fallbackInfo.iconRes)
            if (drawable != null) {
                val color = ContextCompat.getColor(context, fallbackInfo.colorRes)
                drawable.setTint(color)
                imageView.setImageDrawable(drawable)
                return
            }
        }
        view.findViewById<View>(R.id.icon_container).visibility = View.GONE
    }

    /**
     * With no current login this returns without loading or calling function. The requested size
     * is the view's width and height at call time. function runs after the base callback has
     * handled the bitmap.
     */
    private fun loadImage(view: ImageView, url: String, function: (() -> Unit)? = null) {
        val login = CommonDataManager.from(context).currentLogin ?: return
        val loader = Locator.locate(context, ImageLoaderRepository::class.java).getImageLoader(login)
        loader.preloadBitmap(url, object : BaseBitmapDownloadedCallback(view) {
            override fun onBitmapLoaded(wrapper: BitmapDrawableWrapper?) {
                super.onBitmapLoaded(wrapper)
                function?.invoke()
            }
        }, view.width, view.height, context)
    }

    private fun bindLines(view: View, model: PaymentsViewModel) {
        // The primary line is hidden when its text is null or blank. The visibility is set both
        // ways because plate views can be bound again.
        if (model.primaryText.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.primary_line).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.primary_line).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.primary_line).text = model.primaryText
        }
        // Both secondary line parts are hidden on every bind, whatever the model holds.
        view.findViewById<View>(R.id.secondary_line_begin).visibility = View.GONE
        view.findViewById<View>(R.id.secondary_line_end).visibility = View.GONE
        val payButton = view.findViewById<Button>(R.id.pay_button)
        payButton.setText(model.buttonText)
        val label = view.findViewById<TextView>(R.id.paid)
        tintPaidStatus(label)
    }

    private fun bindPayButton(view: View, messageId: String, meta: MailPaymentsMeta) {
        // Each tap forwards the ids and meta fields captured at bind time, with status passed as
        // its toString form.
        view.findViewById<View>(R.id.pay_button).setOnClickListener { presenter.onPayClicked(messageId, meta.skin, meta.merchantId, meta.status.toString(), meta.paymentURL) }
    }

    private fun createPresenter(): PaymentsPlatePresenter =
            Locator.from(context).locate(PresenterFactory::class.java).createPaymentsPlatePresenter(this, context)
}
