/*
 * Draws a reminder date as a two-colour span that chooses, at draw time, the first of several text
 * variants narrow enough for the canvas. getSize and draw read the same variants: layout reserves
 * the width of the first one, while drawing may fall back to a later, shorter one. Each variant is
 * a prefix in the given colour followed by a time in a tint from resources.
 */
package ru.pelraro.ui.reminder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

import androidx.core.content.ContextCompat

import com.my.mail.R

import kotlin.math.roundToInt
import kotlin.sequences.Sequence

class RemindDateAdjustSpan(private val context: Context,
                           private val dateTexts: Sequence<ShowRes>,
                           private val color: Int) : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Copying the paint's metrics keeps the line height the same as the plain text around the
        // span.
        fm?.also { it.copyFrom(paint.fontMetricsInt) }
        // An empty sequence makes first() throw here.
        return dateTexts.first().measureWidth(paint)
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // Take the first variant that fits the canvas width, otherwise fall back to the last one
        val res = dateTexts.firstOrNull { it.measureWidth(paint) <= canvas.width } ?: dateTexts.last()

        paint.color = color
        canvas.drawText(res.prefix, x, y.toFloat(), paint)
        paint.color = context.resolveColor(R.color.action_contrast_tint)
        // The time starts where the prefix ends, measured with the same paint.
        canvas.drawText(res.time, x + paint.measureText(res.prefix), y.toFloat(), paint)
    }

    private fun Context.resolveColor(colorResId: Int): Int =
        ContextCompat.getColor(this, colorResId)

    private fun Paint.FontMetricsInt.copyFrom(other: Paint.FontMetricsInt) {
        leading = other.leading
        top = other.top
        bottom = other.bottom
        ascent = other.ascent
        descent = other.descent
    }

    data class ShowRes(val prefix: String, val time: String) {
        fun measureWidth(paint: Paint): Int = paint.measureText(prefix + time).roundToInt()
    }
}
