/*
 * Builds the payment plate shown under a mail in the mails list from the first entry of the
 * message's payments-meta JSON. buildPlateInfo parses the meta and either reuses a pooled view
 * with the shared "payment_plate" tag name or inflates a new one. It then lets the subclass bind
 * the view, adds it to the container and returns a PaymentPlateInfo. Subclasses supply the
 * binding, the meta tag value and a presenter. The protected helpers switch between pay,
 * in-progress and paid states, swap icons for a preview image, round corners and pick a
 * placeholder icon.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist

import android.content.Context
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.my.mail.R

import org.json.JSONArray

import ru.pelraro.data.cmd.server.parser.MailPaymentsMetaParser
import ru.pelraro.logic.content.MailItem
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.runIfBothNonNull

@LogConfig(logTag = "AbstractMailsListPaymentPlate", logLevel = Level.D)
abstract class AbstractMailsListPaymentPlate<T>(context: Context)
    : AbstractMailsListPlate(context) {

    companion object {
        private val log = Log.getLog(AbstractMailsListPaymentPlate::class.java)
    }

    override fun getPlateTag() = "payment_plate"


    /**
     * Exposes buildPlateInfo through the MailsListPlate contract, returning its PaymentPlateInfo
     * as a plain PlateInfo.
     */
    override fun <M : MailItem<*>> createPlateInfo(item: M, group: ViewGroup, delegate: MailsListPlatesDelegate.TransactionIconDelegate): MailsListPlatesDelegate.PlateInfo? = buildPlateInfo(item, group, delegate)

    fun <M : MailItem<*>> buildPlateInfo(message: M,
                                         container: ViewGroup,
                                         delegate: MailsListPlatesDelegate.TransactionIconDelegate): PaymentPlateInfo? {
        // When the message has no usable meta this returns null and leaves the container
        // untouched; otherwise a view is always added and an info returned.
        return getMeta(message)?.let { meta ->
            val tag = createTag(meta)
            // Lookup uses only the tag name, which is always "payment_plate", so any pooled
            // payment plate is reused whatever its getValue. The elvis branch runs only when the
            // pool yields null, because this let block never returns null.
            getPooledView(tag.getTagName())?.let { pooledView ->
                bindPlate(pooledView, meta, message.mailMessageId, delegate)
                container.addView(pooledView)

                PaymentPlateInfo(meta.skin, meta.merchantId, meta.status, message.mailMessageId)
            }
            ?: inflatePlate(container, tag).let { view ->
                bindPlate(view, meta, message.mailMessageId, delegate)
                container.addView(view)

                PaymentPlateInfo(meta.skin, meta.merchantId, meta.status, message.mailMessageId)
            }
        }
    }

    /**
     * Inflates with attachToRoot false so the view is bound before buildPlateInfo adds it, and
     * stores the Tag, a MixedViewsPool.Tag, on the view.
     */
    private fun inflatePlate(group: ViewGroup, tag: MailsListPlate.Tag) =
            LayoutInflater.from(context).inflate(R.layout.mails_list_payment_plate, group, false).apply { setTag(tag) }

    /**
     * The tag name matches getPlateTag, while the value comes from the subclass's getMetaTag for
     * this meta.
     */
    private fun createTag(meta: MailPaymentsMeta) = object : MailsListPlate.Tag {
            override fun getValue() = getMetaTag(meta)
            override fun getTagName() = "payment_plate"
        }

    abstract protected fun getMetaTag(meta: MailPaymentsMeta) : String
    abstract protected fun bindPlate(view: View, meta: MailPaymentsMeta, mailMessageId: String, delegate: MailsListPlatesDelegate.TransactionIconDelegate)
    abstract val basePresenter: BasePaymentsPlatePresenter<T>

    /**
     * Only the first array element is parsed: "[]" gives null, and a two-element array yields the
     * meta of its first object. Any exception, such as malformed JSON or a parser failure, is
     * logged and also becomes null, so buildPlateInfo adds no plate.
     */
    protected fun <M : MailItem<*>> getMeta(message: M): MailPaymentsMeta? {
        return try {
            val paymentsMetaArray = JSONArray(message.mailPaymentsMeta)
            val paymentsMetaArrayLength = paymentsMetaArray.length()
            if (paymentsMetaArrayLength == 0) {
                null
            } else {
                MailPaymentsMetaParser.parseMeta(paymentsMetaArray.getJSONObject(0))
            }
        } catch (ex: Exception) {
            log.e("Getting meta failed!", ex)
            null
        }
    }

    /**
     * Exactly one of the pay button, progress indicator and paid mark ends up visible; ERROR shows
     * the pay button just as DEFAULT does.
     */
    protected fun applyStatus(view: View, status: MailPaymentsMeta.Status) {
        when (status) {
            MailPaymentsMeta.Status.DEFAULT, MailPaymentsMeta.Status.ERROR -> {
                view.findViewById<View>(R.id.pay_button).isVisible = true
                view.findViewById<View>(R.id.payment_in_progress).isVisible = false
                view.findViewById<View>(R.id.paid).isVisible = false
            }
            MailPaymentsMeta.Status.AWAITING -> {
                view.findViewById<View>(R.id.pay_button).isVisible = false
                view.findViewById<View>(R.id.payment_in_progress).isVisible = true
                view.findViewById<View>(R.id.paid).isVisible = false
            }
            MailPaymentsMeta.Status.SUCCESS -> {
                view.findViewById<View>(R.id.pay_button).isVisible = false
                view.findViewById<View>(R.id.payment_in_progress).isVisible = false
                view.findViewById<View>(R.id.paid).isVisible = true
            }
        }
    }

    /**
     * Tints the left compound drawable (index 0) with the success color; SRC_IN keeps the
     * drawable's shape and alpha but replaces its colors.
     */
    protected fun tintPaidStatus(paidStatus: TextView) {
        val backgroundTintColor = ContextCompat.getColor(context, R.color.color_success)
        val paidBackground = paidStatus.compoundDrawables[0]
        paidBackground.colorFilter = PorterDuffColorFilter(backgroundTintColor, PorterDuff.Mode.SRC_IN)
    }

    protected fun showIconsGroup(root: View) {
        root.apply {
            findViewById<View>(R.id.icons_group).isVisible = true
            findViewById<View>(R.id.preview_image).isVisible = false
            findViewById<View>(R.id.preview_image_placeholder).isVisible = false
            findViewById<View>(R.id.preview_image_background).isVisible = false
        }
    }

    /**
     * The preview image becomes invisible rather than gone, so it keeps its layout space while the
     * placeholder and background stand in; showPreview reverses these three views.
     */
    protected fun showPreviewImage(root: View) {
        root.apply {
            findViewById<View>(R.id.icons_group).isVisible = false
            findViewById<View>(R.id.preview_image).isInvisible = true
            findViewById<View>(R.id.preview_image_placeholder).isVisible = true
            findViewById<View>(R.id.preview_image_background).isVisible = true
        }
    }

    /**
     * Clips the container to a rounded rectangle using the icon-container radius dimen;
     * setupPreviewImage gives the preview image the same radius.
     */
    protected fun setupIconContainer(root: View) {
        val container = root.findViewById<View>(R.id.icon_container)
        container.clipToOutline = true
        container.outlineProvider = RoundCornersOutlineProvider(context.resources
                .getDimensionPixelSize(R.dimen.mails_list_payments_icon_container_radius).toFloat())
    }

    /**
     * Uses the icon from info first and falls back to the presenter's transaction info when info
     * is null or its drawable is null. If both fail, the view keeps whatever drawable it already
     * had, which matters for views taken from the pool.
     */
    protected fun setPlaceholderIcon(root: View, info: MailItemTransactionCategory.TransactionInfo?) {
        val iconView = root.findViewById<ImageView>(R.id.preview_image_placeholder)
        info
                ?.let { context.getDrawable(it.iconRes) }
                ?.let { iconView.setImageDrawable(it) }
                ?: basePresenter.getTransactionInfo()
                ?.let { context.getDrawable(it.iconRes) }
                ?.let { iconView.setImageDrawable(it) }
    }

    protected fun showPreview(root: View) {
        root.findViewById<View>(R.id.preview_image).isVisible = true
        root.findViewById<View>(R.id.preview_image_background).isVisible = false
        root.findViewById<View>(R.id.preview_image_placeholder).isVisible = false
    }

    protected fun setupPreviewImage(root: View) {
        val previewImage = root.findViewById<ImageView>(R.id.preview_image)
        previewImage.clipToOutline = true
        previewImage.outlineProvider = RoundCornersOutlineProvider(context.resources
                .getDimensionPixelSize(R.dimen.mails_list_payments_icon_container_radius).toFloat())
    }

    /**
     * As a data class, two infos are equal only when skin, merchant, status and message id all
     * match.
     */
    data class PaymentPlateInfo(val skin: String,
                                val merchant: String,
                                val status: MailPaymentsMeta.Status,
                                override val messageId: String) : MailsListPlatesDelegate.PlateInfo

    /**
     * Outlines the full measured bounds as a rounded rectangle; when the view or outline passed in
     * is null, nothing is set.
     */
    private class RoundCornersOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                runIfBothNonNull(view, outline) { v, o -> o.setRoundRect(0, 0, v.measuredWidth, v.measuredHeight, radius) }
            }
        }
}
