/*
 * Turns an ads provider's pair of color strings into resolved color ints for the parts of a
 * banner. Each getter pairs a fallback color resource with the provider's normal and night values
 * and passes them through resolveColor with the held context. Colors are recomputed on every call,
 * except borderColor, which is captured once. frameThicknessSize reads through to the provider on
 * each access.
 */
package ru.pelraro.ui.fragments.adapter.style

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.my.mail.R
import ru.pelraro.config.ColorResolver
import ru.pelraro.data.entities.AdsProvider

class AdsProviderWrapper(private val context: Context, private val adsProvider: AdsProvider) {
    @ColorInt
    fun progressTextColor(): Int = resolveColor(
        R.color.color_text_secondary,
        adsProvider.progressTextColor,
        adsProvider.progressTextColorNight
    )

    @ColorInt
    fun progressTextFrameColor(): Int = resolveColor(
        R.color.color_icon_secondary,
        adsProvider.progressTextFrameColor,
        adsProvider.progressTextFrameColorNight
    )

    @ColorInt
    fun progressColor(): Int = resolveColor(
        R.color.color_icon_secondary,
        adsProvider.progressColor,
        adsProvider.progressColorNight
    )

    /**
     * Evaluated once during construction, after the constructor properties are set. It holds the
     * same inputs as ctaBorderColor(), but later changes to the provider or the context are not
     * picked up here.
     */
    val borderColor = ctaBorderColor()
    /**
     * DefaultBannerStylist treats this value as dp and converts it to pixels before use.
     */
    val frameThicknessSize: Int
        get() = adsProvider.frameThicknessSize

    @ColorInt
    fun ctaColor(): Int = resolveColor(
        R.color.color_border,
        adsProvider.ctaColor,
        adsProvider.ctaColorNight
    )

    @ColorInt
    fun subjectTextColor(): Int = resolveColor(
        R.color.color_text,
        adsProvider.subjectTextColor,
        adsProvider.subjectTextColorNight
    )

    @ColorInt
    fun snippetTextColor(): Int = resolveColor(
        R.color.color_text_secondary,
        adsProvider.snippetTextColor,
        adsProvider.snippetTextColorNight
    )


    @ColorInt
    fun adMarkTextColorGoogle(): Int = resolveColor(
        R.color.color_text_inverse,
        adsProvider.adMarkTextColorGoogle,
        adsProvider.adMarkTextColorGoogleNight
    )

    @ColorInt
    fun googleAdLabelBgColor(): Int = resolveColor(
        R.color.ad_google_bg,
        adsProvider.googleAdLabelBgColor,
        adsProvider.googleAdLabelBgColorNight
    )

    /**
     * The transparent fallback means the button gets no fill unless the provider supplies a color.
     */
    @ColorInt
    fun ctaBtnBgColor(): Int = resolveColor(
        android.R.color.transparent,
        adsProvider.ctaBtnBgColor,
        adsProvider.ctaBtnBgColorNight
    )

    @ColorInt
    fun ctaBorderColor(): Int = resolveColor(
        R.color.color_border,
        adsProvider.ctaBorderColor,
        adsProvider.ctaBorderColorNight
    )

    @ColorInt
    fun adMarkTextColor(): Int = resolveColor(
        R.color.color_text_secondary,
        adsProvider.adMarkTextColor,
        adsProvider.adMarkTextColorNight
    )

    /**
     * The frame stroke is also transparent by default, so it only shows up when the provider gives
     * a color.
     */
    @ColorInt
    fun strokeColor(): Int = resolveColor(
        android.R.color.transparent,
        adsProvider.strokeColor,
        adsProvider.strokeColorNight
    )

    @ColorInt
    fun bgColor(): Int = resolveColor(
        R.color.color_bg,
        adsProvider.bgColor,
        adsProvider.bgColorNight
    )

    @ColorInt
    private fun resolveColor(@ColorRes defaultColorId: Int, white: String?, night: String?): Int {
        val colorResolver = ColorResolver(defaultColorId, white, night)
        return colorResolver.resolveColor(context)
    }
}
