/*
 * Draws the pulse as a ring: scaling starts at half the size, and each frame clears an inner
 * circle of that radius after the fill.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas
import androidx.annotation.ColorInt

class PulsarBorder(@ColorInt color: Int, context: Context, params: PulsarFull.Param) :
    PulsarFull(color, context, params) {

    init {
        strokeOffset = (params.size / 2).toFloat()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawCircle(centerX, centerY, strokeOffset, clearPaint)
    }
}
