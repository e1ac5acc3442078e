/*
 * Replaces a span of text with that text followed by a rounded promo badge holding a star icon
 * and, when there is room, smaller promo text. getSize reserves width for the full badge only when
 * the span's text equals spanText; otherwise it reserves width for a star-only badge. draw repeats
 * that choice, also checks the canvas width, and truncates the text if needed. SizeDelegate
 * converts fixed dp measurements to pixels and derives badge widths, and Drawer paints the badge
 * parts rightward from one start x.
 */
package ru.pelraro.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import com.my.mail.R
import ru.pelraro.utils.ViewUtils

class PromoBadgeSpan(
    private val context : Context,
    private val spanText : String,
    val promoText : String
) : ReplacementSpan() {

    private var backgroundColor = ContextCompat.getColor(context, R.color.promo_view_color)
    private var textColor = ContextCompat.getColor(context, R.color.color_text_inverse)

    /**
     * The full layout is used only when the text is exactly spanText and its width is below the
     * room left after the badge.
     */
    private fun fitsWithin(text : CharSequence, textWidth : Float, availableWidth : Float) = matchesText(text) && textWidth < availableWidth

    private fun matchesText(text : CharSequence) =
        spanText == text.toString()

    override fun draw(canvas : Canvas, text : CharSequence, start : Int, end : Int, x : Float, top : Int, y : Int, bottom : Int, paint : Paint) {
        // spanText is measured over the span's start..end, so these indices are applied to
        // spanText as well.
        val textWidth = measureText(paint, spanText, start, end)
        val sizes = SizeDelegate(context)
        val totalWidth = sizes.computeContentWidth(measurePromoWidth(paint, sizes))
        // Width left for the text once the full badge width is taken off the canvas width.
        val availableWidth = canvas.width - totalWidth

        if (fitsWithin(text, textWidth, availableWidth)) {
            canvas.drawText(spanText, start, end, x, y.toFloat(), paint)
            val drawer = Drawer(context, canvas, paint, top, bottom, textWidth + x, y, sizes)
            drawer.drawBadgeWithText()
            drawer.drawStar(false)
            drawer.drawPromoText()
        } else {
            // Not enough room for the promo text: show only the star badge
            val maxWidth = canvas.width - SizeDelegate(context).getMinWidth()
            // Example: with maxWidth 100 px and spanText measuring 120 px, truncateText returns
            // the longest prefix narrower than 100 px.
            val fittingText = if (textWidth < maxWidth) spanText else truncateText(paint, maxWidth, spanText)
            canvas.drawText(fittingText, start, fittingText.length, x, y.toFloat(), paint)
            // The badge is anchored at maxWidth rather than after the text. Drawer adds baseSize
            // and the bubble is extraSize wide, so its right edge lands exactly on the canvas
            // width.
            val drawer = Drawer(context, canvas, paint, top, bottom, maxWidth.toFloat(), y, sizes)
            drawer.drawBadgeOnly()
            drawer.drawStar(true)
        }
    }

    private fun measurePromoWidth(paint : Paint, sizes : SizeDelegate): Float {
        // Works on a copy, so scaling the text size doesn't alter the caller's paint.
        val subtextPaint = Paint(paint)
        subtextPaint.textSize = subtextPaint.textSize * sizes.textScale
        return measureText(subtextPaint, promoText, 0, promoText.length)
    }

    // Longest prefix of the text that is narrower than maxWidth, or an empty string
    private fun truncateText(paint : Paint, maxWidth: Int, text: CharSequence): String {
        (text.length - 1 downTo 1)
            .asSequence()
            .map { text.substring(0, it) }
            .forEach { currentText ->
                val currentWidth = measureText(paint, currentText, 0, currentText.length)
                if (currentWidth < maxWidth) return currentText
            }
        return ""
    }

    override fun getSize(paint : Paint, text : CharSequence, start : Int, end : Int, fm : Paint.FontMetricsInt?): Int {
        val fmi = paint.fontMetricsInt
        // Copies the paint's metrics into fm when layout requests them, so the span keeps the line
        // height of the surrounding text.
        fm?.let { copyFontMetrics(fm, fmi) }
        val textWidth = measureText(paint, spanText, start, end)
        val sizes = SizeDelegate(context)
        // Example at density 2 (cornerRadius 16 px, spacing 10 px): the full width is 32 + 10 + 22
        // + 8 + 16 = 88 px, plus the promo width and the text width.
        return if (matchesText(text)) {
            sizes.computeTotalWidth(measurePromoWidth(paint, sizes)).toInt() + textWidth.toInt()
        } else {
            SizeDelegate(context).getMinWidth() + textWidth.toInt()
        }
    }

    private fun copyFontMetrics(target: Paint.FontMetricsInt, source: Paint.FontMetricsInt) {
        target.leading = source.leading
        target.top = source.top
        target.bottom = source.bottom
        target.ascent = source.ascent
        target.descent = source.descent
    }

    private class SizeDelegate(private val context: Context) {
        /**
         * Every size is a dp value converted by ViewUtils.dpToPx. spacing is derived from the
         * converted radius by integer division; for example, a 16 px radius gives 32/3 = 10 px.
         */
        val baseSize: Int = toPx(16f)
        val extraSize: Int = toPx(17f)
        val cornerRadius: Int = toPx(8f)
        val spacing: Int = cornerRadius * 2 / 3
        val iconSize: Int = toPx(11f)
        val gapSize: Int = toPx(4f)
        val bottomOffset: Int = toPx(2f)
        /**
         * Promo text is measured and drawn at 70% of the paint's text size.
         */
        val textScale: Float = 0.7f

        /**
         * Badge interior width: left spacing, star, gap, promo text, then one corner radius of
         * right padding.
         */
        fun computeContentWidth(textWidth: Float): Float {
            return spacing + iconSize + gapSize + textWidth + cornerRadius
        }

        /**
         * Adds baseSize for the gap between the span text and the badge, matching the offset
         * Drawer applies to its start x.
         */
        fun computeTotalWidth(textWidth: Float): Float {
            return baseSize + computeContentWidth(textWidth)
        }

        /**
         * Star-only layout: the baseSize gap plus a square badge extraSize wide.
         */
        fun getMinWidth(): Int {
            return baseSize + extraSize
        }

        fun toPx(dp: Float): Int = ViewUtils.dpToPx(dp, context)
    }

    private inner class Drawer(
        private val context: Context,
        private val canvas: Canvas,
        private val paint: Paint,
        private val top: Int,
        private val bottom: Int,
        baseX: Float,
        private val baseline: Int,
        private val sizes: SizeDelegate
    ) {
        /**
         * The badge starts baseSize to the right of the given x, which is either the end of the
         * drawn text or maxWidth.
         */
        private val startX = baseX + sizes.baseSize

        private fun getAvailableHeight(): Int = bottom - top

        fun drawBadgeWithText() {
            val promoWidth = measurePromoWidth(paint, sizes)
            // Sets the caller's paint color directly, so every drawer step sets its own color
            // first.
            paint.color = getBackgroundColor(this@PromoBadgeSpan)
            // Centers a bubble extraSize tall between top and bottom; for example, a 40 px line
            // with a 34 px extraSize gives a 3 px inset on each side.
            val verticalInset = (getAvailableHeight() - sizes.extraSize) / 2
            val bubble = RectF(
                startX,
                (top + verticalInset).toFloat(),
                startX + sizes.computeContentWidth(promoWidth),
                (bottom - verticalInset).toFloat()
            )
            canvas.drawRoundRect(bubble, sizes.cornerRadius.toFloat(), sizes.cornerRadius.toFloat(), paint)
        }

        fun drawBadgeOnly() {
            paint.color = getBackgroundColor(this@PromoBadgeSpan)
            val verticalInset = (getAvailableHeight() - sizes.extraSize) / 2
            val bubble = RectF(
                startX,
                (top + verticalInset).toFloat(),
                startX + sizes.extraSize,
                (bottom - verticalInset).toFloat()
            )
            canvas.drawRoundRect(bubble, sizes.cornerRadius.toFloat(), sizes.cornerRadius.toFloat(), paint)
        }

        /**
         * When centered, the star sits in the middle of the square star-only bubble; otherwise it
         * sits after the left spacing of the wide bubble.
         */
        fun drawStar(centered: Boolean) {
            paint.color = getTextColor(this@PromoBadgeSpan)
            // The drawable is rasterized and scaled to iconSize on every call.
            val icon = Bitmap.createScaledBitmap(
                drawableToBitmap(context, R.drawable.ic_star_promo_small),
                sizes.iconSize,
                sizes.iconSize,
                true
            )
            val verticalOffset = (getAvailableHeight() - sizes.iconSize) / 2
            if (centered) {
                val centeredOffset = (sizes.extraSize - sizes.iconSize) / 2
                canvas.drawBitmap(icon, startX + centeredOffset, (top + verticalOffset).toFloat(), paint)
            } else {
                canvas.drawBitmap(icon, startX + sizes.spacing, (top + verticalOffset).toFloat(), paint)
            }
        }

        fun drawPromoText() {
            paint.color = getTextColor(this@PromoBadgeSpan)
            // Shrinks the shared paint's text size, which is why draw calls this after the span
            // text is already drawn.
            paint.textSize = paint.textSize * sizes.textScale
            val textStart = startX + sizes.spacing + sizes.iconSize + sizes.gapSize
            // The promo baseline sits bottomOffset above the line's baseline.
            val baselineY = (baseline - sizes.bottomOffset).toFloat()
            canvas.drawText(promoText, 0, promoText.length, textStart, baselineY, paint)
        }
    }

    companion object {

        /**
         * Reads the color from the given span instance.
         */
        private fun getBackgroundColor(view : PromoBadgeSpan) : Int {
            return view.backgroundColor
        }

        private fun getTextColor(view : PromoBadgeSpan) : Int {
            return view.textColor
        }

        fun measureText(paint : Paint, text : CharSequence, start : Int, end : Int) : Float {
            return paint.measureText(text, start, end)
        }

        fun drawableToBitmap(context : Context, id : Int): Bitmap {
            // The drawable is rendered into an ARGB_8888 bitmap at its intrinsic size; the !!
            // throws if getDrawable returns null.
            val drawable = ContextCompat.getDrawable(context, id)!!
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
