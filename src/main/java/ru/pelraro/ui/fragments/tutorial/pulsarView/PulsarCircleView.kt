/*
 * Hosts one PulsarStrategy in a View. The strategy sets the square measured size and draws on each
 * onDraw, and it calls onUpdate to invalidate as its animators tick. setStrategy must come before
 * setRunning, because running with no strategy does nothing.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class PulsarCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), UpdateListener {

    private var strategy: PulsarStrategy? = null

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        strategy?.let {
            // Both sides take the strategy's size2 and ignore the parent's measure specs.
            val size = MeasureSpec.getSize(it.size2.toInt())
            setMeasuredDimension(size, size)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strategy?.draw(canvas)
    }

    fun setStrategy(strategy: PulsarStrategy) {
        strategy.setUpdateListener(this)
        requestLayout()
        // The strategy's animators are built here, but they draw nothing until setRunning(true)
        // marks the strategy as running.
        strategy.reset()
        this.strategy = strategy
    }

    fun setRunning(running: Boolean) {
        strategy?.setVisible(running)
    }

    override fun onUpdate() {
        invalidate()
    }
}
