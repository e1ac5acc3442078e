/*
 * Draws one filled, slightly translucent circle and animates it. animateAppearance grows the
 * radius from zero to a maximum while sliding the center between two points, and moveCenter shifts
 * the center vertically, either at once or over time. Callers read its state through isStarted and
 * isExpanding, and learn through listener that the growth has ended.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.my.mail.R
import kotlin.math.roundToInt
import ru.pelraro.ui.fragments.tutorial.doOnEnd

class BackgroundPromoCircleView(context: Context) : View(context, null, 0) {

    private var maxRadius = 0
    /**
     * Int.MIN_VALUE marks a circle that has not started, so isStarted stays false until
     * animateAppearance sets the radius to 0.
     */
    private var radius = Int.MIN_VALUE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.contrast_primary)
        // 224 out of 255 leaves the circle slightly see-through.
        alpha = 224
    }

    private val center = Point()
    var listener: AnimationListener? = null

    /**
     * Only y changes, and the animated branch starts from the current y, so it builds on earlier
     * moves.
     */
    fun moveCenter(offset: Int, animated: Boolean, duration: Long) {
        if (!animated) {
            center.offset(0, offset)
            invalidate()
        } else {
            val animator = ValueAnimator.ofInt(center.y, center.y + offset).apply {
                this.duration = duration
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener {
                    center.set(center.x, it.animatedValue as Int)
                    invalidate()
                }
            }
            animator.start()
        }
    }

    fun animateAppearance(
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int,
        maxRadius: Int,
        duration: Long
    ) {
        this.maxRadius = maxRadius
        center.set(fromX, fromY)
        val offsetY = toY - fromY
        radius = 0
        val animator = ValueAnimator.ofInt(0, maxRadius).apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            val offsetX = toX - fromX
            // Radius and center follow the same interpolated progress, so with maxRadius 400, at
            // half progress the radius is about 200 and the center is halfway along its path.
            addUpdateListener {
                radius = it.animatedValue as Int
                center.set(
                    fromX + (offsetX * it.animatedFraction).roundToInt(),
                    fromY + (offsetY * it.animatedFraction).roundToInt()
                )
                invalidate()
            }
            doOnEnd { listener?.onAnimationFinished() }
        }
        animator.start()
    }

    /**
     * This is also true before any start, since Int.MIN_VALUE is below the initial maxRadius of 0.
     */
    fun isExpanding() = radius < maxRadius

    fun isStarted() = radius >= 0

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(
            center.x.toFloat(),
            center.y.toFloat(),
            radius.toFloat(),
            paint
        )
    }

    interface AnimationListener {
        fun onAnimationFinished()
    }
}
