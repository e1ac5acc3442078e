/*
 * Shows a promo overlay that spotlights one target view. The overlay has a circular hole over the
 * target, a PulsarCircleView sized to the hole, and an icon with description text and an optional
 * arrow next to it, all on top of a BackgroundPromoCircleView child. showPromo builds the hole and
 * the circle and pulsar children. onMeasure and onLayout then pick a placement for icon and text
 * from the hole's horizontal third and vertical band, with a separate placement for landscape. The
 * first dispatchDraw works out the background circle's center from the laid-out icon and text and
 * starts its appearance animation. moveTo requests wait until that animation reports completion
 * through onAnimationFinished. Touches are sorted into hole clicks, touches inside the promo, and
 * outside clicks.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.bumptech.glide.Glide
import com.my.mail.R

import ru.pelraro.ui.fragments.tutorial.editmode.TouchListenerOnNonFocusableView
import ru.pelraro.ui.fragments.tutorial.pulsarView.AnimationType
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarFull
import ru.pelraro.utils.runIfAllNonNull

/**
 * Children with ids feature_icon and feature_description must be added before showPromo runs,
 * because both are lateinit and are read during measure, layout and drawing. The view also serves
 * as the AnimationListener of the background circle it creates.
 */
class PromoteView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ViewGroup(context, attributeSet, defStyleAttr), BackgroundPromoCircleView.AnimationListener {

    /**
     * Radius of the background promo circle drawn around promoPosition. The touch listener also
     * uses it to decide whether a touch lands inside the promo.
     */
    private val radius = context.resources.getDimensionPixelSize(R.dimen.promote_view_radius)
    private val xOffset = context.resources.getDimensionPixelSize(R.dimen.promote_view_x_offset)
    private val marginFromView = context.resources.getDimensionPixelSize(R.dimen.promote_view_margin_from_view_to_promote)
    private val yOffset = context.resources.getDimensionPixelSize(R.dimen.promote_view_y_offset)
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.promote_view_icon_size)
    private val textWidth = context.resources.getDimensionPixelSize(R.dimen.promote_view_text_width)
    private val arrowWidth = context.resources.getDimensionPixelSize(R.dimen.promote_view_arrow_width)
    private val edgeMargin = context.resources.getDimensionPixelSize(R.dimen.promote_view_margin_from_edge_of_screen)
    /**
     * Subtracted from radius to get deltaRadius, the inner radius that the icon and text corners
     * are fitted into when promoPosition is computed.
     */
    private val bigCircleMargin = context.resources.getDimensionPixelSize(R.dimen.promote_view_margin_from_edge_of_big_circle)
    private val textIconSpacing = context.resources.getDimensionPixelSize(R.dimen.promote_view_space_between_text_and_icon)
    /**
     * showPromo clears this for a blank icon URL. While it is false, onMeasure skips measuring the
     * icon, so the icon keeps whatever measured size it last had, which is zero if it was never
     * measured.
     */
    private var hasIcon = true

    private val arrowDrawable: Drawable
    private val mirroredArrowDrawable: Drawable
    private val arrowHeight: Int

    init {
        setOnTouchListener(PromoTouchListener())
        arrowDrawable = context.getDrawable(R.drawable.ic_promo_arrow)!!
        // Scales the height to keep the drawable's aspect ratio at width arrowWidth. For example,
        // an intrinsic size of 40x20 with arrowWidth 80 gives a height of 40. Both arrows share
        // these bounds, so drawArrow only needs to translate the canvas.
        arrowHeight = arrowDrawable.intrinsicHeight * arrowWidth / arrowDrawable.intrinsicWidth
        arrowDrawable.setBounds(0, 0, arrowWidth, arrowHeight)
        mirroredArrowDrawable = context.getDrawable(R.drawable.ic_promo_arrow_mirrored)!!
        mirroredArrowDrawable.setBounds(0, 0, arrowWidth, arrowHeight)
        // The hole is built from window coordinates, and this one-shot listener converts it into
        // local coordinates. It fires on a later layout pass, so windowLocation is already
        // initialized even though it is declared below this block.
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Convert the hole center from window coordinates to this view's coordinates
                getLocationInWindow(windowLocation)
                hole?.let {
                    it.centerX -= windowLocation[0]
                    it.centerY -= windowLocation[1]
                }
                // Children were already placed for the unconverted hole during the pass that
                // triggered this callback, so a new layout is requested.
                requestLayout()
                // Removing the listener keeps the window offset from being subtracted again on
                // later layout changes.
                removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Window position of this view, saved on the first layout. movePromoToNewPosition reuses it to
     * convert new target coordinates.
     */
    private val windowLocation = IntArray(2)
    private lateinit var icon: ImageView
    private lateinit var textView: TextView
    private var circleView: BackgroundPromoCircleView? = null
    private var pulsarView: View? = null
    private var hole: Hole? = null
    private var hasArrow: Boolean = false
    /**
     * False from showPromo until the background circle calls onAnimationFinished. It controls
     * whether moveTo runs at once or is deferred.
     */
    private var animationFinished = false
    /**
     * Center of the background promo circle in local coordinates. It is set in positionPromo and
     * read by the touch listener.
     */
    private val promoPosition = Point()
    private var targetView: View? = null
    /**
     * Holds at most one deferred move. A later moveTo before the animation ends replaces the
     * earlier one, so only the newest coordinates are applied.
     */
    private var pendingMove: Runnable? = null
    var clickListener: ClickListener? = null

    /**
     * Moves the hole, and with it the promo, to a target at new window coordinates. Arrays shorter
     * than two are ignored.
     */
    fun moveTo(newCoordinates: IntArray) {
        if (newCoordinates.size < 2) {
            return
        }

        if (!animationFinished) {
            pendingMove = Runnable {
                movePromoToNewPosition(newCoordinates)
            }
        } else {
            movePromoToNewPosition(newCoordinates)
        }
    }

    /**
     * Starts a promo for view, whose window coordinates are in coordinates. Nothing happens if the
     * view is not shown or the array is too short. Any previous circle and pulsar views are
     * replaced, so calling it again restarts the whole appearance sequence.
     */
    fun showPromo(
            view: View,
            coordinates: IntArray,
            text: String,
            iconUrl: String,
            withArrow: Boolean) {

        // Both conditions are checked before any state changes, so a rejected call leaves the
        // current promo as it is.
        if (!view.isShown || coordinates.size < 2) {
            return
        }

        this.targetView = view
        animationFinished = false
        textView.text = text

        // A blank URL loads nothing and marks the promo as icon-less for measuring.
        if (iconUrl.isNotBlank()) {
            Glide.with(this)
                    .load(iconUrl)
                    .into(icon)
        } else {
            hasIcon = false
        }

        // Center of the target in window coordinates. It is shifted into local coordinates by the
        // layout listener registered in init.
        val centerX = coordinates[0] + view.measuredWidth / 2
        val centerY = coordinates[1] + view.measuredHeight / 2

        // The hole covers the target's larger half-extent plus a margin. For example, a 100x40
        // view with marginFromView 8 gives maxRadius 50 + 8 = 58.
        val targetHole = Hole(centerX.toFloat(), centerY.toFloat(), Math.max(view.width, view.height) / 2 + marginFromView)
        targetHole.animateRadius()
        hole = targetHole

        // Inserting the new circle at index 0 puts it first in drawing order, beneath the icon,
        // text and pulsar.
        circleView?.apply { removeView(this) }
        circleView = BackgroundPromoCircleView(context)
        circleView!!.apply {
            listener = this@PromoteView
            id = R.id.promo_circle
            addView(this, 0)
        }

        pulsarView?.apply { removeView(this) }

        PulsarCircleView(context).apply {
            id = R.id.promo_pulsar_view
            val color = ContextCompat.getColor(context, R.color.promo_pulsar_color)
            val borderType: AnimationType<PulsarFull.Param> = AnimationType.PulsarBorderType(color)
            val pulsarBorder = resources.getDimensionPixelSize(R.dimen.promote_view_pulsar_border)
            val pulsarDelay = 600L
            val doubleType = AnimationType.PulsarDoubleType(borderType, pulsarDelay, pulsarBorder, 2000, 20)
            // The pulsar strategy is sized to the hole's full diameter. onMeasure and onLayout
            // later use half the pulsar's measured width as the icon distance from the hole
            // center.
            setStrategy(doubleType.createStrategy(targetHole.maxRadius * 2, context))
            setRunning(true)

            pulsarView = this
            addView(this)
        }

        hasArrow = withArrow
    }

    /**
     * Captures the icon and description children by id when they are added through this
     * two-argument overload, which fills the lateinit fields used everywhere else.
     */
    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        super.addView(child, params)

        when {
            child?.id == R.id.feature_icon -> icon = child as ImageView
            child?.id == R.id.feature_description -> textView = child as TextView
        }
    }

    /**
     * super.onMeasure sizes this view from the incoming specs. Children are measured only once a
     * hole exists, and only textView gets a size that depends on where the hole sits on screen.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        pulsarView?.let {
            measureChild(it, widthMeasureSpec, heightMeasureSpec)
        }

        hole?.let {
            // The background circle may use up to the full display size, which is taken from
            // display metrics rather than from this view's spec.
            measureChild(circleView, MeasureSpec.makeMeasureSpec(getScreenWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getScreenHeight(), MeasureSpec.AT_MOST))

            if (hasIcon) {
                measureChild(icon, MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY))
            }

            val horizontalPosition = it.getHorizontalPosition()
            val verticalPosition = it.getVerticalPosition()
            val holeCenterX = it.centerX.toInt()
            val holeCenterY = it.centerY.toInt()
            // The pulsar's half width is preferred as the distance from the hole center to the
            // text. The hole's current animated radius is used only when there is no pulsar or it
            // measured zero wide.
            val iconRadius = pulsarView?.measuredWidth?.div(2) ?: 0
            val iconDistanceFromCenter = if (iconRadius > 0) iconRadius else it.radius

            // Only left or right holes outside the middle band, and a hole in the exact center
            // cell, get a width or height limit based on position. Every other cell, including
            // middle-band left and right, gets the plain limits in measureTextOnly.
            when {
                horizontalPosition == HorizontalPosition.LEFT && verticalPosition != VerticalPosition.MIDDLE -> {
                    measureForLeft(holeCenterX, iconDistanceFromCenter)
                }
                horizontalPosition == HorizontalPosition.RIGHT && verticalPosition != VerticalPosition.MIDDLE -> {
                    measureForRight(holeCenterX, iconDistanceFromCenter)
                }
                horizontalPosition == HorizontalPosition.MIDDLE && verticalPosition == VerticalPosition.MIDDLE -> {
                    measureForCenter(holeCenterY, iconDistanceFromCenter)
                }
                else -> {
                    measureTextOnly()
                }
            }
        }
    }

    /**
     * Text starts right of the pulsar and may extend textWidth or up to edgeMargin from the
     * screen's right edge, whichever is nearer. For example, holeCenterX 100, distance 40,
     * textWidth 200, screen 1080 and margin 16 give min(340, 1064) - 140 = 200.
     */
    private fun measureForLeft(holeCenterX: Int, iconDistanceFromCenter: Int) {
        val textMeasuredWidth = Math.min(
                holeCenterX + iconDistanceFromCenter + textWidth,
                getScreenWidth() - edgeMargin) -
                (holeCenterX + iconDistanceFromCenter)
        measureChild(textView, MeasureSpec.makeMeasureSpec(textMeasuredWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getScreenHeight() / 2, MeasureSpec.AT_MOST))
    }

    /**
     * Mirror of measureForLeft: text ends left of the pulsar and may reach textWidth or the left
     * edge margin. For example, holeCenterX 900, distance 40 and textWidth 200 give 860 - max(660,
     * 16) = 200.
     */
    private fun measureForRight(holeCenterX: Int, iconDistanceFromCenter: Int) {
        val textMeasuredWidth = holeCenterX - iconDistanceFromCenter - Math.max(
                holeCenterX - iconDistanceFromCenter - textWidth,
                edgeMargin)
        measureChild(textView, MeasureSpec.makeMeasureSpec(textMeasuredWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getScreenHeight() / 2, MeasureSpec.AT_MOST))
    }

    /**
     * The text height is the room left below the pulsar, icon and spacing down to the bottom edge
     * margin, matching layoutCenter, which stacks the icon and then the text under the hole.
     */
    private fun measureForCenter(holeCenterY: Int, iconDistanceFromCenter: Int) {
        val textMeasuredHeight = getScreenHeight() - edgeMargin - (
                holeCenterY + iconDistanceFromCenter + icon.measuredHeight + textIconSpacing)
        measureChild(textView, MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(textMeasuredHeight, MeasureSpec.AT_MOST))
    }

    private fun measureTextOnly() {
        measureChild(textView, MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getScreenHeight() / 2, MeasureSpec.AT_MOST))
    }

    /**
     * The background circle covers this view's whole bounds, and the pulsar is centered on the
     * hole. Icon and text are then placed by one of ten helpers, all using the sizes from
     * onMeasure.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        hole?.let {
            circleView?.layout(left, top, right, bottom)
            // Same distance rule as onMeasure, except that a missing pulsar falls back to the hole
            // radius here.
            val iconRadius = pulsarView?.measuredWidth?.div(2) ?: it.radius
            pulsarView?.layout(it.centerX.toInt() - iconRadius, it.centerY.toInt() - iconRadius,
                    it.centerX.toInt() + iconRadius, it.centerY.toInt() + iconRadius)

            val horizontalPosition = it.getHorizontalPosition()
            val verticalPosition = it.getVerticalPosition()
            val holeCenterX = it.centerX.toInt()
            val holeCenterY = it.centerY.toInt()

            // In landscape the hole's band is ignored and only its side of the screen matters.
            if (isLandscape()) {
                layoutLandscape(holeCenterX, holeCenterY, it.maxRadius, iconRadius, left, top, right, bottom)
            } else {
                when (verticalPosition) {
                    VerticalPosition.TOP -> {
                        when (horizontalPosition) {
                            HorizontalPosition.LEFT -> {
                                layoutTopLeft(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                            HorizontalPosition.MIDDLE -> {
                                layoutTopCenter(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                            HorizontalPosition.RIGHT -> {
                                layoutTopRight(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                        }
                    }
                    VerticalPosition.MIDDLE -> {
                        when (horizontalPosition) {
                            HorizontalPosition.LEFT -> {
                                layoutMiddleLeft(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                            HorizontalPosition.MIDDLE -> {
                                layoutCenter(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                            HorizontalPosition.RIGHT -> {
                                layoutMiddleRight(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                        }
                    }
                    VerticalPosition.BOTTOM -> {
                        when (horizontalPosition) {
                            HorizontalPosition.LEFT -> {
                                layoutBottomLeft(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                            HorizontalPosition.MIDDLE -> {
                                layoutBottomCenter(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                            HorizontalPosition.RIGHT -> {
                                layoutBottomRight(holeCenterX, holeCenterY, iconRadius, left, top, right, bottom)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts icon and text on the far side of the hole from the nearer screen edge, starting level
     * with the top of the hole's maxRadius. The block is then shifted to fit between the top and
     * bottom edge margins, with the arrow height counted when an arrow is shown.
     */
    private fun layoutLandscape(holeCenterX: Int,
                                holeCenterY: Int,
                                holeMaxRadius: Int,
                                iconDistanceFromCenter: Int,
                                left: Int, top: Int, right: Int, bottom: Int) {
        var l: Int
        var r: Int
        var t: Int
        var b: Int

        if (holeCenterX > getScreenWidth() / 2) {
            r = holeCenterX - iconDistanceFromCenter
            l = Math.max(r - textWidth, left + edgeMargin)
        } else {
            l = holeCenterX + iconDistanceFromCenter
            r = Math.min(l + textWidth, right - edgeMargin)
        }

        // For example, center 300 and maxRadius 50 start at 250. With icon 48, spacing 8, text 100
        // and arrow 20, the block ends at 426. If bottom is 400 and margin 16, 426 > 384, so it
        // moves up by 42 to start at 208.
        var maxRadius = holeCenterY - holeMaxRadius
        var maxBottom = maxRadius + icon.measuredHeight +
                textIconSpacing +
                textView.measuredHeight + (if (hasArrow) arrowHeight else 0)

        if (maxBottom > bottom - edgeMargin) {
            maxRadius -= maxBottom - bottom + edgeMargin
        } else if (maxRadius < top + edgeMargin) {
            maxRadius += top + edgeMargin - maxRadius
        }

        t = maxRadius
        b = t + icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
        t = b + textIconSpacing
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), t + textView.measuredHeight)
    }

    /**
     * Text starts right of the pulsar and is centered vertically on the hole, with the icon
     * stacked above it. If the icon would cross the top margin, the whole stack is pushed down.
     */
    private fun layoutTopLeft(holeCenterX: Int,
                              holeCenterY: Int,
                              iconDistanceFromCenter: Int,
                              left: Int, top: Int, right: Int, bottom: Int) {

        var l = holeCenterX + iconDistanceFromCenter
        var r = Math.min(l + textWidth, right - edgeMargin)
        // This top value leaves the text's top at holeCenterY minus half its height, so the text's
        // middle lines up with the hole center.
        var t = holeCenterY - textView.measuredHeight / 2 - textIconSpacing - icon.measuredHeight

        if (t < top + edgeMargin) {
            t = top + edgeMargin
        }

        var b = t + icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
        t = b + textIconSpacing
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), t + textView.measuredHeight)
    }

    private fun layoutTopRight(holeCenterX: Int,
                               holeCenterY: Int,
                               iconDistanceFromCenter: Int,
                               left: Int, top: Int, right: Int, bottom: Int) {

        var r = holeCenterX - iconDistanceFromCenter
        var l = Math.max(r - textWidth, left + edgeMargin)
        var t = holeCenterY - textView.measuredHeight / 2 - textIconSpacing - icon.measuredHeight

        if (t < top + edgeMargin) {
            t = top + edgeMargin
        }

        var b = t + icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
        t = b + textIconSpacing
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), t + textView.measuredHeight)
    }

    /**
     * Stacks the icon and then the text below the pulsar, with their left edge aligned to the
     * pulsar's left edge and kept at least edgeMargin from the left bound. No bottom clamping is
     * applied.
     */
    private fun layoutTopCenter(holeCenterX: Int,
                                holeCenterY: Int,
                                iconDistanceFromCenter: Int,
                                left: Int, top: Int, right: Int, bottom: Int) {

        var l = Math.max(holeCenterX - iconDistanceFromCenter, left + edgeMargin)
        var r = Math.min(l + textWidth, right - edgeMargin)
        var t = holeCenterY + iconDistanceFromCenter
        var b = t + icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
        t = b + textIconSpacing
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), t + textView.measuredHeight)
    }

    /**
     * Stacks the icon and text below the pulsar, starting half the icon distance right of the hole
     * center. The stack is raised just enough to keep its bottom at edgeMargin from the bottom
     * bound.
     */
    private fun layoutMiddleLeft(holeCenterX: Int,
                                 holeCenterY: Int,
                                 iconDistanceFromCenter: Int,
                                 left: Int, top: Int, right: Int, bottom: Int) {

        var l = holeCenterX + iconDistanceFromCenter / 2
        var r = Math.min(l + textWidth, right - edgeMargin)
        var t = holeCenterY + iconDistanceFromCenter
        val maxBottom = t + icon.measuredHeight + textIconSpacing + textView.measuredHeight

        if (maxBottom > bottom - edgeMargin) {
            t -= maxBottom - bottom + edgeMargin
        }

        var b = t + icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
        t = b + textIconSpacing
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), t + textView.measuredHeight)
    }

    /**
     * The text is centered horizontally on the hole under the pulsar, and the icon shares the
     * text's left edge. The text's right and bottom edges are cut at the edge margins instead of
     * the block being moved.
     */
    private fun layoutCenter(holeCenterX: Int,
                             holeCenterY: Int,
                             iconDistanceFromCenter: Int,
                             left: Int, top: Int, right: Int, bottom: Int) {

        var l = holeCenterX - textView.measuredWidth / 2
        var t = holeCenterY + iconDistanceFromCenter
        var b = t + icon.measuredHeight

        icon.layout(l, t, l + icon.measuredWidth, b)

        t = b + textIconSpacing
        b = t + textView.measuredHeight
        val r = Math.min(l + textView.measuredWidth, right - edgeMargin)

        textView.layout(l, t, r, Math.min(b, bottom - edgeMargin))
    }

    /**
     * The right edge sits at the pulsar's left side and the left edge is measured back by the
     * text's own measured width. The stack below the hole is raised if it would cross the bottom
     * margin.
     */
    private fun layoutMiddleRight(holeCenterX: Int,
                                  holeCenterY: Int,
                                  iconDistanceFromCenter: Int,
                                  left: Int, top: Int, right: Int, bottom: Int) {

        var r = holeCenterX - iconDistanceFromCenter
        var l = Math.max(r - textView.measuredWidth, left + edgeMargin)
        var t = holeCenterY + iconDistanceFromCenter
        val maxBottom = t + icon.measuredHeight + textIconSpacing + textView.measuredHeight

        if (maxBottom > bottom - edgeMargin) {
            t -= maxBottom - bottom + edgeMargin
        }

        var b = t + icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
        t = b + textIconSpacing
        textView.layout(l, t, r, t + textView.measuredHeight)
    }

    /**
     * Text starts right of the pulsar, centered vertically on the hole, with the icon above it.
     * The text is raised so that the arrow drawn below it still ends at edgeMargin from the bottom
     * bound.
     */
    private fun layoutBottomLeft(holeCenterX: Int,
                                 holeCenterY: Int,
                                 iconDistanceFromCenter: Int,
                                 left: Int, top: Int, right: Int, bottom: Int) {

        var l = holeCenterX + iconDistanceFromCenter
        var r = Math.min(l + textWidth, right - edgeMargin)
        // Without the arrow term, maxBottom is just the text bottom, so only the text itself is
        // kept above the margin.
        var b = holeCenterY + textView.measuredHeight / 2
        val maxBottom = b + (if (hasArrow) arrowHeight else 0)

        if (maxBottom > bottom - edgeMargin) {
            b -= maxBottom - bottom + edgeMargin
        }

        var t = b - textView.measuredHeight
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), b)
        b = t - textIconSpacing
        t = b - icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
    }

    /**
     * Puts the text directly above the pulsar's top and the icon above the text, left-aligned with
     * the pulsar's left side, with no edge clamping.
     */
    private fun layoutBottomCenter(holeCenterX: Int,
                                   holeCenterY: Int,
                                   iconDistanceFromCenter: Int,
                                   left: Int, top: Int, right: Int, bottom: Int) {

        var l = holeCenterX - iconDistanceFromCenter
        var r = Math.min(l + textWidth, right - edgeMargin)
        var b = holeCenterY - iconDistanceFromCenter
        var t = b - textView.measuredHeight
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), b)
        b = t - textIconSpacing
        t = b - icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
    }

    /**
     * Mirror of layoutBottomLeft: the right edge meets the pulsar's left side, and the text is
     * centered on the hole, then raised to leave room for the arrow.
     */
    private fun layoutBottomRight(holeCenterX: Int,
                                        holeCenterY: Int,
                                        iconDistanceFromCenter: Int,
                                        left: Int, top: Int, right: Int, bottom: Int) {

        var r = holeCenterX - iconDistanceFromCenter
        var l = Math.max(r - textWidth, left + edgeMargin)
        var b = holeCenterY + textView.measuredHeight / 2
        val maxBottom = b + (if (hasArrow) arrowHeight else 0)

        if (maxBottom > bottom - edgeMargin) {
            b -= maxBottom - bottom + edgeMargin
        }

        var t = b - textView.measuredHeight
        textView.layout(l, t, Math.min(l + textView.measuredWidth, r), b)
        b = t - textIconSpacing
        t = b - icon.measuredHeight
        icon.layout(l, t, l + icon.measuredWidth, b)
    }

    /**
     * Draws children, then the arrow, then the hole last, so the hole's CLEAR paint applies over
     * everything already drawn in that circle.
     */
    override fun dispatchDraw(canvas: Canvas) {
        hole?.let {
            // While the background circle has not started, this pass only computes promoPosition
            // from the laid-out children and starts the appearance animation, drawing nothing. A
            // null circleView does not match false and falls through to normal drawing.
            if (circleView?.isStarted() == false) {
                positionPromo(it)
                return
            }

            super.dispatchDraw(canvas)

            // While the circle is expanding, icon, text and pulsar are hidden, and the arrow is
            // drawn only when they are visible.
            if (circleView?.isExpanding() == true) {
                textView.visibility = View.INVISIBLE
                icon.visibility = View.INVISIBLE
                pulsarView?.visibility = View.INVISIBLE
            } else {
                textView.visibility = View.VISIBLE
                icon.visibility = View.VISIBLE
                pulsarView?.visibility = View.VISIBLE

                if (hasArrow) {
                    drawArrow(canvas, it)
                }
            }

            it.draw(canvas)
        }
    }

    /**
     * Picks the promo circle's center for the current orientation. It then passes the hole center,
     * that center, radius and a 400 ms duration to the background circle's appearance animation.
     */
    private fun positionPromo(hole: Hole) {
        if (isLandscape()) {
            positionBesideHole(hole)
        } else {
            positionAroundHole(hole)
        }

        circleView?.animateAppearance(hole.centerX.toInt(), hole.centerY.toInt(), promoPosition.x, promoPosition.y, radius, 400)
    }

    /**
     * Starts the promo center one radius beyond the hole, toward the nearer screen edge. It then
     * checks the text's outer corners, and any corner outside deltaRadius pulls the center
     * sideways until that corner is deltaRadius away horizontally.
     */
    private fun positionBesideHole(hole: Hole) {
        val deltaRadius = radius - bigCircleMargin

        if (hole.centerX < getScreenWidth() / 2) {
            promoPosition.set(hole.centerX.toInt() - radius, hole.centerY.toInt())
            val x = textView.x.toInt() + textView.width
            val upperTextY = textView.y.toInt()
            val lowerTextY = upperTextY + textView.height
            val yOffsets = arrayOf(
                    Point(x, upperTextY),
                    Point(x, lowerTextY)
            )

            for (point in yOffsets) {
                if (!isInsideCircle(point, promoPosition.x, promoPosition.y, deltaRadius)) {
                    // For example, corner x 700, center x 200 and deltaRadius 400 give an offset
                    // of 100, so the center moves to 300 and the corner ends up exactly 400 to its
                    // right.
                    val offset = point.x - promoPosition.x - deltaRadius
                    promoPosition.offset(offset, 0)
                }
            }
        } else {
            promoPosition.set(hole.centerX.toInt() + radius, hole.centerY.toInt())
            val x = textView.x.toInt()
            val upperY = textView.y.toInt()
            val lowerY = upperY + textView.height
            val yOffsets = arrayOf(
                    Point(x, upperY),
                    Point(x, lowerY)
            )

            for (point in yOffsets) {
                if (!isInsideCircle(point, promoPosition.x, promoPosition.y, deltaRadius)) {
                    // Here the corner is the text's left edge, so the center moves until the
                    // corner is deltaRadius to its left.
                    val offset = point.x - promoPosition.x + deltaRadius
                    promoPosition.offset(offset, 0)
                }
            }
        }
    }

    /**
     * Offsets the center from the hole by xOffset toward the nearer side and by yOffset upward for
     * a top hole. Middle-band holes take the downward branch, the same as bottom ones.
     */
    private fun positionAboveOrBelow(hole: Hole) {
        val screenWidthHalf = getScreenWidth() / 2
        if (hole.getVerticalPosition() == VerticalPosition.TOP) {
            if (hole.centerX < screenWidthHalf) {
                promoPosition.set(hole.centerX.toInt() - xOffset, hole.centerY.toInt() - yOffset)
            } else {
                // right
                promoPosition.set(hole.centerX.toInt() + xOffset, hole.centerY.toInt() - yOffset)
            }
        } else {
            // bottom
            if (hole.centerX < screenWidthHalf) {
                promoPosition.set(hole.centerX.toInt() - xOffset, hole.centerY.toInt() + yOffset)
            } else {
                // right
                promoPosition.set(hole.centerX.toInt() + xOffset, hole.centerY.toInt() + yOffset)
            }
        }
    }

    /**
     * Starts from positionAboveOrBelow, then checks the icon's top corners and the text's bottom
     * corners. Each corner outside deltaRadius moves the center vertically only, until the corner
     * lies on that circle.
     */
    private fun positionAroundHole(hole: Hole) {
        positionAboveOrBelow(hole)
        val deltaRadius = radius - bigCircleMargin
        val iconLeft = icon.x.toInt()
        val iconTop= icon.y.toInt()
        val iconRight = iconLeft + icon.width
        val textLeft = textView.x.toInt()
        val textTop = textView.y.toInt()
        val textBottom = textTop + textView.height
        val textRight = textLeft + textView.width
        val yOffsets = arrayOf(
                Point(iconLeft, iconTop),
                Point(iconRight, iconTop),
                Point(textLeft, textBottom),
                Point(textRight, textBottom)
        )

        for (point in yOffsets) {
            if (!isInsideCircle(point, promoPosition.x, promoPosition.y, deltaRadius)) {
                val startX =  promoPosition.x - point.x
                val startY = point.y - promoPosition.y
                // This is the vertical distance at which the corner sits on the circle, given its
                // horizontal distance. For example, deltaRadius 300 and startX 180 give 240, so a
                // corner 400 above the center (startY -400) moves the center by -160, leaving the
                // corner 240 above it. If startX exceeds deltaRadius the root is NaN, and
                // NaN.toInt() is 0, so there is no move.
                var sqrt = Math.sqrt((deltaRadius * deltaRadius - startX * startX).toDouble())
                sqrt = if (startY < 0) startY + sqrt else startY - sqrt
                promoPosition.offset(0, sqrt.toInt())
            }
        }
    }

    /**
     * Draws one arrow beside the text, chosen by orientation and the hole's cell. The canvas is
     * translated, and sometimes rotated, so the drawable's fixed bounds at the origin land in the
     * right place. save and restore keep these transforms from reaching later drawing.
     */
    private fun drawArrow(canvas: Canvas, hole: Hole) {
        canvas.save()

        val x = textView.x
        val y = textView.y
        val horizontalPosition = hole.getHorizontalPosition()
        val verticalPosition = hole.getVerticalPosition()

        if (isLandscape()) {
            if (hole.centerX < getScreenWidth() / 2) {
                canvas.translate(x, y + textView.height + arrowHeight / 2)
                mirroredArrowDrawable.draw(canvas)
            } else {
                canvas.translate(x + textView.width - arrowWidth, y + textView.height + arrowHeight / 2)
                arrowDrawable.draw(canvas)
            }
        } else {
            when (verticalPosition) {
                VerticalPosition.TOP -> {
                    when (horizontalPosition) {
                        HorizontalPosition.LEFT -> {
                            canvas.translate(x, y + textView.height + arrowHeight / 2)
                            mirroredArrowDrawable.draw(canvas)
                        }
                        HorizontalPosition.MIDDLE -> {
                            canvas.translate(x + textView.width, textView.y - arrowHeight / 2)
                            canvas.rotate(270f)
                            arrowDrawable.draw(canvas)
                        }
                        HorizontalPosition.RIGHT -> {
                            canvas.translate(x + textView.width - arrowWidth, y + textView.height + arrowHeight / 2)
                            arrowDrawable.draw(canvas)
                        }
                    }
                }
                VerticalPosition.BOTTOM -> {
                    when (horizontalPosition) {
                        HorizontalPosition.LEFT -> {
                            canvas.translate(x, y + textView.height + arrowHeight / 2)
                            mirroredArrowDrawable.draw(canvas)
                        }
                        HorizontalPosition.MIDDLE -> {
                            canvas.translate(x + textView.width + arrowHeight, y + textView.height)
                            canvas.rotate(270f)
                            mirroredArrowDrawable.draw(canvas)
                        }
                        HorizontalPosition.RIGHT -> {
                            canvas.translate(x + textView.width - arrowWidth, y + textView.height + arrowHeight / 2)
                            arrowDrawable.draw(canvas)
                        }
                    }
                }
                // In the middle band only a right-hand hole gets an arrow, rotated 120 degrees.
                // Left and center holes draw nothing.
                VerticalPosition.MIDDLE -> {
                    when (horizontalPosition) {
                        HorizontalPosition.RIGHT -> {
                            canvas.translate(x + textView.width + arrowHeight, textView.y - arrowWidth)
                            canvas.rotate(120f)
                            mirroredArrowDrawable.draw(canvas)
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        canvas.restore()
    }

    /**
     * Compares squared integer distances, so points exactly on the circle count as inside.
     */
    private fun isInsideCircle(point: Point, circleX: Int, circleY: Int, circleRadius: Int): Boolean {
        return (point.x - circleX) * (point.x - circleX) + (point.y - circleY) * (point.y - circleY) <= circleRadius * circleRadius
    }

    /**
     * Called by the background circle when its animation ends. It unlocks direct moveTo calls and
     * runs the one deferred move, if any, once.
     */
    override fun onAnimationFinished() {
        animationFinished = true

        /*
            Forces dispatchDraw() to be called again
         */
        invalidate()

        pendingMove?.run()
        pendingMove = null
    }

    /**
     * Clear circle over the target in local coordinates. It is an inner class, so it can read the
     * display size and write back to the view's hole field while animating.
     */
    inner class Hole(var centerX: Float, var centerY: Float, val maxRadius: Int) {
        var radius = 0

        private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            paint.style = Paint.Style.FILL
            // CLEAR mode makes drawCircle erase pixels drawn earlier inside the circle instead of
            // painting color.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        /**
         * Divides the display width into thirds. For example, on 1080 pixels a center below 360 is
         * LEFT and one above 720 is RIGHT.
         */
        fun getHorizontalPosition(): HorizontalPosition {
            val third = getScreenWidth() / 3 // 3 parts of screen width

            return when {
                centerX < third -> HorizontalPosition.LEFT
                centerX > 2 * third -> HorizontalPosition.RIGHT
                else -> HorizontalPosition.MIDDLE
            }
        }

        /**
         * The bands are uneven: with a height of 2000, a center below 900 is TOP, above 1200 is
         * BOTTOM, and anything from 900 to 1200 is MIDDLE.
         */
        fun getVerticalPosition(): VerticalPosition {
            val screenHeight = getScreenHeight()
            return when {
                centerY < screenHeight * 0.45 -> VerticalPosition.TOP
                centerY > screenHeight * 0.6 -> VerticalPosition.BOTTOM
                else -> VerticalPosition.MIDDLE
            }
        }

        /**
         * Grows the radius from 0 to maxRadius over 400 ms, invalidating on each frame so
         * dispatchDraw redraws the widening hole.
         */
        fun animateRadius() {
            val valueAnimator = ValueAnimator.ofInt(0, maxRadius)
            valueAnimator.duration = 400
            valueAnimator.interpolator = AccelerateDecelerateInterpolator()
            valueAnimator.addUpdateListener {
                hole?.radius = it.animatedValue as Int
                invalidate()
            }
            valueAnimator.start()
        }

        fun draw(canvas: Canvas) {
            canvas.drawCircle(centerX, centerY, radius.toFloat(), paint)
        }
    }

    enum class HorizontalPosition {
        LEFT,
        MIDDLE,
        RIGHT
    }

    enum class VerticalPosition {
        TOP,
        MIDDLE,
        BOTTOM
    }

    /**
     * Reports taps on the hole and taps outside both the hole and the promo circle. Taps inside
     * the promo circle are consumed without a callback.
     */
    interface ClickListener {
        fun onHoleClick()
        fun onOutsideClick()
    }

    /**
     * Acts only when the base listener reports the event as intercepted, and otherwise returns its
     * result unchanged.
     */
    private inner class PromoTouchListener : TouchListenerOnNonFocusableView(context) {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val intercepted = super.onTouch(v, event)

            if (intercepted) {
                // A touch inside the promo circle but not on the hole is consumed silently, and
                // anything farther out counts as an outside click.
                if (!isHoleTouched(event)) {
                    if (isTouchInsidePromo(event)) {
                        return true
                    }

                    clickListener?.onOutsideClick()
                    return true
                }

                // A hole tap clicks the target view first, then notifies clickListener, and
                // returns the base result.
                targetView?.performClick()
                clickListener?.onHoleClick()
            }

            return intercepted
        }

        /**
         * Tests the square bounding the hole's current animated radius, not the circle. Inside
         * run, radius resolves to the hole's radius rather than the promo radius.
         */
        private fun isHoleTouched(event: MotionEvent) : Boolean {
            return hole?.run {
                event.x >= centerX - radius && event.x <= centerX + radius &&
                        event.y >= centerY - radius && event.y <= centerY + radius
            } ?: false
        }

        /**
         * Uses the promo circle's radius around promoPosition, which positionPromo sets on the
         * first drawing pass.
         */
        private fun isTouchInsidePromo(event: MotionEvent): Boolean {
            return isInsideCircle(Point(event.x.toInt(), event.y.toInt()),
                    promoPosition.x, promoPosition.y,
                    radius)
        }
    }

    /**
     * The lambda receives targetView, hole and circleView as non-null values. The hole center
     * slides to the target's new center over 500 ms, while the background circle gets only the
     * vertical shift and the same duration.
     */
    private fun movePromoToNewPosition(viewCoordinates: IntArray) {
        runIfAllNonNull(targetView, hole, circleView) { viewToPromote, hole, promoCircle ->
            val oldX: Float = hole.centerX
            val oldY: Float = hole.centerY
            // New window coordinates are converted with the offset saved on first layout, the same
            // conversion applied to the original hole.
            val newX = (viewCoordinates[0] - windowLocation[0]) + viewToPromote.measuredWidth / 2
            val newY = (viewCoordinates[1] - windowLocation[1]) + viewToPromote.measuredHeight / 2

            val deltaX = (newX - hole.centerX).toInt()
            val deltaY = (newY - hole.centerY).toInt()

            val duration = 500L
            promoCircle.moveCenter(deltaY, true, duration)

            val animator = ValueAnimator.ofInt(0, 100)
            animator.duration = duration
            animator.interpolator = FastOutSlowInInterpolator()
            animator.addUpdateListener {
                val factor = (it.animatedValue as Int)
                // The progress runs from 0 to 100 and the step uses integer division. For example,
                // deltaX 250 at factor 37 gives 9250 / 100 = 92 pixels. The layout request each
                // frame makes the icon and text follow the hole.
                hole.centerX = oldX + deltaX * factor / 100
                hole.centerY = oldY + deltaY * factor / 100
                this.requestLayout()
                this.invalidate()
            }

            animator.start()
        }
    }

    private fun isLandscape() = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Screen size comes from the display metrics, not from this view's bounds. It drives the
     * hole's thirds and bands, measuring limits and side choices.
     */
    private fun getScreenWidth() = context.resources.displayMetrics.widthPixels

    private fun getScreenHeight() = context.resources.displayMetrics.heightPixels

    companion object
}
