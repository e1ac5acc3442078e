/*
 * Turns a chosen pulse style into a PulsarStrategy. Each subclass holds its own fixed settings and
 * combines them in createStrategy with the params and Context passed in. The type parameter sets
 * which params each style expects, so the double style takes only a size Int and builds the full
 * PulsarFull.Param itself.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import androidx.annotation.ColorInt
import ru.pelraro.ui.fragments.tutorial.AvatarParams

sealed class AnimationType<Params> {

    class PulsarBorderType(@ColorInt private val color: Int) : AnimationType<PulsarFull.Param>() {
        override fun createStrategy(params: PulsarFull.Param, context: Context): PulsarStrategy {
            return PulsarBorder(color, context, params)
        }
    }

    class PulsarFullType(@ColorInt private val color: Int) : AnimationType<PulsarFull.Param>() {
        override fun createStrategy(params: PulsarFull.Param, context: Context): PulsarStrategy {
            return PulsarFull(color, context, params)
        }
    }

    class PulsarDoubleType @JvmOverloads constructor(
        private val animationType: AnimationType<PulsarFull.Param>,
        private val firstDelay: Long,
        private val strokeWidth: Int,
        private val scaleDuration: Long = 1000L,
        private val maxAlpha: Int = 100
    ) : AnimationType<Int>() {
        override fun createStrategy(params: Int, context: Context): PulsarStrategy {
            // The zero firstDelay here is never used, because PulsarDoubleCircle copies this Param
            // with firstDelay 0 and with its own firstDelay for its two circles.
            val param = PulsarFull.Param(params, strokeWidth, 0, scaleDuration, maxAlpha)
            return PulsarDoubleCircle(context, firstDelay, param, animationType)
        }
    }

    class PulsarIconType : AnimationType<AvatarParams>() {
        override fun createStrategy(params: AvatarParams, context: Context): PulsarStrategy {
            return PulsarIcon(context, params)
        }
    }

    abstract fun createStrategy(params: Params, context: Context): PulsarStrategy
}
