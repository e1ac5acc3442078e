/*
 * Holds the drawing state and animator lifecycle shared by single-circle pulse strategies:
 * subclasses supply animators through createAnimators and draw from the protected center, radius
 * and paint fields. Visibility drives the cycle. Becoming visible rebuilds the animators through
 * reset, hiding cancels them and zeroes the radius, and each change notifies the listener so the
 * host redraws.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

abstract class BasePulsarStrategy : PulsarStrategy {

    var listener: UpdateListener? = null
        private set

    protected var centerX = 0f
    protected var centerY = 0f
    protected var startRadius = 0f
    protected var currentRadius = 0f
    protected var strokeOffset = 0f

    protected var isRunning: Boolean = false
        private set
    protected var alpha: Int = 0

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 0
    }

    /**
     * CLEAR mode erases whatever lies under the shape to transparent, which lets subclasses cut
     * the center out of a filled circle.
     */
    protected val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        isAntiAlias = true
    }

    private var animators: List<ValueAnimator> = emptyList()

    override fun setUpdateListener(listener: UpdateListener?) {
        this.listener = listener
    }

    override fun reset() {
        cancelAnimators()
        animators = createAnimators()
    }

    open fun cancelAnimators() {
        animators.forEach { it.cancel() }
    }

    override fun setVisible(visible: Boolean) {
        // Repeated calls with the same value return early, so running animators are not rebuilt.
        if (isRunning == visible) return

        if (visible) {
            reset()
            isRunning = true
        } else {
            isRunning = false
            currentRadius = 0f
            cancelAnimators()
        }

        listener?.onUpdate()
    }

    abstract fun createAnimators(): List<ValueAnimator>

}
