/*
 * Draws one icon that grows from nothing to full size while fading in, then fades out and repeats
 * while the strategy is running. The scale animator starts itself when created; its start callback
 * starts the fade-in animator and its end callback starts the fade-out animator, whose end
 * callback restarts the scale animator if isRunning is still true. Each animator writes into the
 * currentRadius and alpha fields shared with BasePulsarStrategy, and draw reads them on the next
 * frame.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.tutorial.doOnEnd
import ru.pelraro.ui.fragments.tutorial.doOnStart

internal class PulsarIcon(
    private val context: Context,
    params: AvatarParams
) :
    BasePulsarStrategy() {

    /**
     * Avatar size in pixels from AvatarParams; it is also returned as size2.
     */
    private val size: Float
    private var icon: Drawable? = null
    /**
     * The animators are kept in fields because each one's callbacks start the others; the
     * callbacks read these fields when they fire, not when they are registered.
     */
    private var scaleAnimator: ValueAnimator? = null
    private var alphaInAnimator: ValueAnimator? = null
    private var alphaOutAnimator: ValueAnimator? = null

    init {
        size = params.avatarsSize.getSize(context).toFloat()
        // Center of the avatar square, e.g. a size of 96 gives centerX = centerY = 48 and
        // startRadius = 48.
        val centerAvatar = params.avatarsSize.getSize(context) / 2f
        centerX = centerAvatar
        centerY = centerAvatar
        startRadius = size2 / 2
        strokeOffset = centerAvatar
        icon = params.avatarsSize.getIcon(context)
    }

    override val size2: Float
        get() = size

    override fun draw(canvas: Canvas) {
        icon?.let {
            val saveCount = canvas.save()
            // currentRadius runs from 0 to 1 here, so it acts as a scale factor about the center:
            // at 0.5 a 96 px icon is drawn at half size around (48, 48).
            canvas.scale(currentRadius, currentRadius, centerX, centerY)
            try {
                it.alpha = alpha
                it.draw(canvas)
            } finally {
                // Restoring in finally keeps the scale from carrying over to later drawing on this
                // canvas even if the drawable throws.
                canvas.restoreToCount(saveCount)
            }
        }
    }


    override fun createAnimators(): List<ValueAnimator> {
        // The result is ordered as scale, fade-in, fade-out.
        return listOf(
            listOf(createScaleAnimator()),
            createAlphaAnimators()
        ).flatten()
    }

    private fun createScaleAnimator(): ValueAnimator {
        // startDelay applies on every start, so each cycle is roughly 500 ms delay plus 700 ms
        // growth plus 400 ms fade-out.
        var delay: Long = 500
        return ValueAnimator.ofFloat(0f, 1f)
            .apply {
                duration = 700
                addUpdateListener {
                    currentRadius = it.animatedValue as Float
                    // Only the scale and fade-out animators notify the listener; the fade-in runs
                    // alongside the scale, whose updates already request redraws.
                    listener?.onUpdate()
                }
                doOnStart { alphaInAnimator?.start() }
                doOnEnd { alphaOutAnimator?.start() }
                startDelay = delay
                scaleAnimator = this
                start()
            }
    }

    private fun createAlphaAnimators(): List<ValueAnimator> {
        // Fades up to 230 of 255, so the icon never becomes fully opaque.
        alphaInAnimator = ValueAnimator.ofInt(0, 230).apply {
            duration = 700
            addUpdateListener {
                alpha = it.animatedValue as Int
                paint.alpha = alpha
            }
        }

        alphaOutAnimator = ValueAnimator.ofInt(230, 0).apply {
            duration = 400
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                alpha = it.animatedValue as Int
                paint.alpha = alpha
                listener?.onUpdate()
            }
            doOnEnd {
                // Checking isRunning is what ends the loop once the strategy is stopped.
                if (this@PulsarIcon.isRunning) {
                    scaleAnimator?.start()
                }
            }
        }
        return listOf(alphaInAnimator, alphaOutAnimator).filterNotNull()
    }

    override fun setVisible(isVisible: Boolean) {
        // Hides the icon at once; draw sets its alpha again from the shared field on the next
        // draw.
        icon?.alpha = 0
        super.setVisible(isVisible)
    }
}
