/*
 * Draws a filled plate whose top edge has an upward arrow at leftOffset, and holds its children in
 * an inner layout placed below that arrow. The arrow path and the points along its top edge are
 * rebuilt in onMeasure only when the measured size changes. onDraw fills the path and strokes just
 * the top outline.
 */
package ru.pelraro.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.my.mail.R

class TutorialPlateView(context: Context, attrs: AttributeSet?) : RelativeLayout(
    context,
    attrs
) {
    private var cachedWidth = 0f
    private var cachedHeight = 0f
    private val arrowPath = Path()
    private var arrowPoints = arrayOf<PointF>()
    private val fillPaint: Paint = Paint().apply {
        color = resources.getColor(R.color.color_bg_secondary)
    }
    private val strokePaint: Paint = Paint().apply {
        color = resources.getColor(R.color.preference_divider_color)
        strokeWidth = resources.getDimensionPixelSize(R.dimen.divider_primary).toFloat()
    }
    private val arrowSize: Float
    private val leftOffset: Float
    private val contentLayout: RelativeLayout

    init {
        // A ViewGroup skips onDraw by default, so drawing has to be switched on for the plate to
        // appear.
        setWillNotDraw(false)
        arrowSize = resources.getDimensionPixelSize(R.dimen.tutorial_arrow_size).toFloat()
        leftOffset = resources.getDimensionPixelSize(R.dimen.tutorial_left_offset).toFloat()
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Pushes the content below the arrow and half the stroke, so children do not cover the
        // outline.
        lp.topMargin = (arrowSize + strokePaint.strokeWidth / 2).toInt()
        contentLayout = RelativeLayout(context).apply {
            layoutParams = lp
            setBackgroundColor(fillPaint.color)
        }
        // Calls super.addView because the overridden addView would put contentLayout inside
        // itself.
        super.addView(contentLayout, lp)
    }

    /**
     * Children added through this two-argument overload go into contentLayout instead of the
     * plate.
     */
    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        contentLayout.addView(child, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredWidth.toFloat() != cachedWidth || measuredHeight.toFloat() != cachedHeight) {
            cachedWidth = measuredWidth.toFloat()
            cachedHeight = measuredHeight.toFloat()
            arrowPath.reset()
            // Example: arrowSize=10, leftOffset=40, size 300x100 gives (0,10), (30,10), (40,0),
            // (50,10), (300,10), (300,100), (0,100).
            arrowPath.moveTo(0f, arrowSize)
            arrowPath.lineTo(leftOffset - arrowSize, arrowSize)
            arrowPath.lineTo(leftOffset, 0f)
            arrowPath.lineTo(leftOffset + arrowSize, arrowSize)
            arrowPath.lineTo(cachedWidth, arrowSize)
            arrowPath.lineTo(cachedWidth, cachedHeight)
            arrowPath.lineTo(0f, cachedHeight)
            arrowPath.close()
            arrowPoints = arrayOf<PointF>(
                PointF(0f, arrowSize),
                PointF(leftOffset - arrowSize, arrowSize),
                PointF(leftOffset, 0f),
                PointF(leftOffset + arrowSize, arrowSize),
                PointF(cachedWidth, arrowSize)
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(arrowPath, fillPaint)
        // Five points give four segments along the top edge only, so the sides and bottom get no
        // stroke.
        for (i in 0 until arrowPoints.size - 1) {
            canvas.drawLine(
                arrowPoints[i].x,
                arrowPoints[i].y,
                arrowPoints[i + 1].x,
                arrowPoints[i + 1].y,
                strokePaint
            )
        }
    }
}
