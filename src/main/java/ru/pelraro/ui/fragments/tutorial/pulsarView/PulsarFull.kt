/*
 * Draws a single filled circle that grows from strokeOffset to the outer radius while its alpha
 * fades in and then out, repeating while running. The three animators chain through callbacks: the
 * start of scaling triggers the fade-in, the end of the fade-in triggers the fade-out, and the end
 * of the fade-out restarts scaling after a 1000 ms pause. The view spans size plus a strokeWidth
 * band on each side, with the circle centered in it.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorInt
import kotlin.math.roundToInt
import ru.pelraro.ui.fragments.tutorial.doOnEnd
import ru.pelraro.ui.fragments.tutorial.doOnStart

open class PulsarFull(
    @ColorInt private val color: Int,
    private val context: Context,
    private val params: Param
) : BasePulsarStrategy() {

    private var scaleAnimator: ValueAnimator? = null
    private var alphaAnimator: ValueAnimator? = null
    private var fadeAnimator: ValueAnimator? = null

    private val diameter: Float

    private var firstDelay: Long

    final override val size2: Float
        get() = diameter

    init {
        val sizeHalf = (params.size / 2).toFloat()
        // Example: size 100 and strokeWidth 10 give diameter 120, center (60, 60) and an end
        // radius of 60, so the circle reaches the view's edge.
        diameter = (params.size + params.strokeWidth * 2).toFloat()

        centerX = sizeHalf + params.strokeWidth
        centerY = sizeHalf + params.strokeWidth
        startRadius = diameter / 2f
        strokeOffset = 0f

        paint.color = color
        paint.alpha = 0

        firstDelay = params.firstDelay
    }

    override fun draw(canvas: Canvas) {
        canvas.drawCircle(centerX, centerY, currentRadius, paint)
    }

    override fun createAnimators(): List<ValueAnimator> {
        return listOf(listOf(createScaleAnimator()), createAlphaAnimators()).flatten()
    }

    private fun createScaleAnimator(): ValueAnimator {
        // This runs during reset, after construction, so a subclass init that changes strokeOffset
        // already applies here.
        return ValueAnimator.ofFloat(strokeOffset, startRadius)
            .apply {
                duration = params.scaleChangeToEndValueDuration
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    // Radius updates are dropped while not running, so animators started by reset
                    // before setVisible(true) draw nothing.
                    if (isRunning) {
                        currentRadius = it.animatedValue as Float
                        listener?.onUpdate()
                    }
                }
                doOnStart { alphaAnimator?.start() }
                // The first pass waits firstDelay plus 1000 ms. Later passes use the 1000 ms delay
                // set when the fade-out ends.
                startDelay = firstDelay + 1000L

                scaleAnimator = this
                start()
            }
    }

    // Fade in, then fade out, then restart the scale animation after a pause
    private fun createAlphaAnimators(): List<ValueAnimator> {
        alphaAnimator = ValueAnimator.ofInt(0, params.maxAlphaValue)
            .apply {
                // The fade-in takes 35% and the fade-out 65% of the scale duration, for example
                // 350 ms and 650 ms out of 1000 ms, so together they span one scale pass.
                duration = (params.scaleChangeToEndValueDuration * 0.35f).roundToInt().toLong()
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    alpha = it.animatedValue as Int
                    paint.alpha = alpha
                }
                doOnEnd { if (this@PulsarFull.isRunning) fadeAnimator?.start() }
            }
        fadeAnimator = ValueAnimator.ofInt(params.maxAlphaValue, 0)
            .apply {
                duration = (params.scaleChangeToEndValueDuration * 0.65f).roundToInt().toLong()
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    alpha = it.animatedValue as Int
                    paint.alpha = alpha
                    listener?.onUpdate()
                }
                // The chain stops here once hidden, because neither the fade-out nor the scale
                // restarts unless running.
                doOnEnd { if (this@PulsarFull.isRunning) scaleAnimator?.apply { startDelay = 1000L; start() } }
            }

        return listOfNotNull(alphaAnimator, fadeAnimator)
    }

    companion object {

    }

    data class Param @JvmOverloads constructor(
        val size: Int,
        val strokeWidth: Int,
        val firstDelay: Long,
        val scaleChangeToEndValueDuration: Long = 1000L,
        val maxAlphaValue: Int = 100
    )
}
