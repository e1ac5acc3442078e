/*
 * Styles a static banner row from the banner's current ads provider. It sets the background
 * resource, progress colors, the layered frame stroke and fill, the text colors, the install
 * button background and border, and the optional ad label. An instance is obtained through create,
 * adjusted with chained setters that return the same object, and then applied with stylize. A
 * setter called after stylize has no effect until stylize runs again. Every color lookup builds a
 * new AdsProviderWrapper, and each one requires currentProvider to be non-null.
 */
package ru.pelraro.ui.fragments.adapter.style

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.annotation.DrawableRes
import com.my.mail.R
import kotlin.jvm.JvmStatic
import ru.pelraro.data.entities.AdvertisingBanner
import ru.pelraro.ui.fragments.adapter.BannersAdapter
import ru.pelraro.utils.ViewUtils

class DefaultBannerStylist private constructor(private val context: Context, private val banner: AdvertisingBanner) : BannerStylist<BannersAdapter.StaticBannerHolder> {

    @DrawableRes
    private var backgroundRes = R.drawable.selectable_item_bg_border
    @DrawableRes
    private var buttonBgRes = R.drawable.banner_button_bg
    private var adLabelVisibility = View.GONE

    private fun frameThickness(): Int {
        return getAdsProviderWrapper().frameThicknessSize
    }

    fun getAdsProviderWrapper(): AdsProviderWrapper {
        // A new wrapper is made on each call. The !! throws NullPointerException when the banner
        // has no current provider.
        return AdsProviderWrapper(context, banner.currentProvider!!)
    }

    fun setBackgroundRes(@DrawableRes backgroundRes: Int): DefaultBannerStylist {
        this.backgroundRes = backgroundRes
        return this
    }

    fun setButtonBgRes(@DrawableRes buttonBgRes: Int): DefaultBannerStylist {
        this.buttonBgRes = buttonBgRes
        return this
    }

    fun setAdLabelVisibility(adLabelVisibility: Int): DefaultBannerStylist {
        this.adLabelVisibility = adLabelVisibility
        return this
    }

    override fun stylize(holder: BannersAdapter.StaticBannerHolder) {
        // The background resource is replaced first so that applyLayerStyle below mutates the new
        // drawable. If the order were reversed, the styling would land on a drawable that is then
        // discarded.
        applyBackground(holder)
        applyProgress(holder)
        // The provider's thickness is converted from dp to pixels for the stroke width.
        applyLayerStyle(
            holder.baseView.background,
            ViewUtils.dpToPx(frameThickness(), context),
            getAdsProviderWrapper().strokeColor(),
            getAdsProviderWrapper().bgColor())
        holder.installButton.setTextColor(getAdsProviderWrapper().ctaColor())
        holder.subjectView.setTextColor(getAdsProviderWrapper().subjectTextColor())
        holder.snippetView.setTextColor(getAdsProviderWrapper().snippetTextColor())
        // The button background is set before the two blocks below, so they act on this resource's
        // drawable.
        holder.installButton.setBackgroundResource(buttonBgRes)
        holder.adLabel?.apply {
            setTextColor(getAdsProviderWrapper().adMarkTextColorGoogle())
            setBackgroundColor(getAdsProviderWrapper().googleAdLabelBgColor())
            visibility = adLabelVisibility
        }
        (holder.installButton.background as? GradientDrawable)?.apply {
            val borderSize = holder.itemView.context.resources.getDimensionPixelSize(R.dimen.action_bar_divider_top_margin)
            setStroke(borderSize, getAdsProviderWrapper().borderColor)
        }
        applyButtonStyle(context, holder.installButton.background, getAdsProviderWrapper().ctaBtnBgColor(), getAdsProviderWrapper().ctaBorderColor())
    }

    private fun applyBackground(holder: BannersAdapter.StaticBannerHolder) {
        // The padding is saved and restored because setBackgroundResource can replace the view's
        // padding with the padding of the new drawable.
        val padding: Rect = ViewUtils.getPadding(holder.baseView)
        holder.baseView.setBackgroundResource(backgroundRes)
        ViewUtils.setPadding(holder.baseView, padding)
    }

    private fun applyProgress(holder: BannersAdapter.StaticBannerHolder) {
        holder.progressText.setTextColor(getAdsProviderWrapper().progressTextColor())
        holder.progressText.background.setTint(getAdsProviderWrapper().progressTextFrameColor())
        holder.progressBar.indeterminateDrawable.setColorFilter(getAdsProviderWrapper().progressColor(), PorterDuff.Mode.SRC_IN)
    }

    private fun applyLayerStyle(drawable: Drawable, i: Int, i1: Int, i2: Int) {
        // mutate() keeps these changes from reaching other views that share the same drawable
        // state. The background must be a LayerDrawable whose layer with id child is itself a
        // LayerDrawable holding a GradientDrawable with id stroke. Otherwise a ClassCastException
        // is thrown.
        val layerDrawable = drawable.mutate() as LayerDrawable
        val child = layerDrawable.findDrawableByLayerId(R.id.child) as LayerDrawable
        val stroke = child.findDrawableByLayerId(R.id.stroke) as GradientDrawable
        // i is the stroke width in pixels, i1 the stroke color and i2 the fill color.
        stroke.setStroke(i, i1)
        stroke.setColor(i2)
    }

    /**
     * i is the fill color and i1 the stroke color. The stroke width and the corner radius both
     * come from dimension resources, not from the provider.
     */
    private fun applyButtonStyle(context: Context, drawable: Drawable, i: Int, i1: Int) {
        val layerDrawable = drawable.mutate() as GradientDrawable
        val stroke = context.resources.getDimensionPixelSize(R.dimen.action_bar_divider_top_margin)
        val dimension = context.resources.getDimensionPixelSize(R.dimen.top_bar_counter_stroke_thickness)
        layerDrawable.setStroke(stroke, i1)
        layerDrawable.cornerRadius = dimension.toFloat()
        layerDrawable.setColor(i)
    }

    companion object {
        @JvmStatic
        fun create(banner: AdvertisingBanner, context: Context): DefaultBannerStylist {
            return DefaultBannerStylist(context, banner)
        }
    }
}
