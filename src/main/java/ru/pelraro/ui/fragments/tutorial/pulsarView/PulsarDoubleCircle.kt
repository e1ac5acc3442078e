/*
 * Combines two strategies built from the same AnimationType into one, forwarding every call to
 * both and drawing the second over the first. Both take the size reported by the first. Only their
 * firstDelay differs: the first starts at zero and the second after the given delay, which
 * staggers the two pulses.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas

class PulsarDoubleCircle(
    private val context: Context,
    firstDelay: Long,
    params: PulsarFull.Param,
    animationType: AnimationType<PulsarFull.Param>
): PulsarStrategy {

    private val first = animationType.createStrategy(params.copy(firstDelay = 0), context)
    private val second = animationType.createStrategy(params.copy(firstDelay = firstDelay), context)

    override fun setUpdateListener(listener: UpdateListener?) {
        first.setUpdateListener(listener)
        second.setUpdateListener(listener)
    }

    override val size2: Float
        get() = first.size2

    override fun draw(canvas: Canvas) {
        first.draw(canvas)
        second.draw(canvas)
    }

    override fun reset() {
        first.reset()
        second.reset()
    }

    override fun setVisible(visible: Boolean) {
        first.setVisible(visible)
        second.setVisible(visible)
    }
}
