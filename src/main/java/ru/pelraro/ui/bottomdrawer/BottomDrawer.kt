/*
 * Draws a bottom drawer as a FrameLayout with a drag handle and a content container: child views
 * given to addView go into the container, while the handle and container are added directly. A
 * caller drives the look through setSlideOffset during a drag and settle when the position is
 * final; both shift the handle and container down and change the handle's progress. onLayout first
 * records whether the content reaches screen height or passes the 60% peek height, and those flags
 * pick which path the later calls take. Window insets reset the screen sizes and the extra shift
 * that keeps the expanded handle clear of the top inset.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat

import com.my.mail.R

import ru.pelraro.utils.SdkUtils

class BottomDrawer : FrameLayout {
    private var containerView: FrameLayout
    private var handleView: HandleView
    /**
     * Full screen height; fullHeight - peekHeight is the top position of the peek line, e.g. 2000
     * - 1200 = 800.
     */
    private var fullHeight = 0
    private var screenHeight = 0
    private var peekHeight = 0
    private var backgroundColor: Int
    private var maxCornerRadius: Float
    private var backgroundDrawable: GradientDrawable
    private var cornerRadii: FloatArray
    private var bounds: Rect
    private var cornerBackground: Drawable? = ContextCompat.getDrawable(context, R.drawable.bottom_drawer_corner_bg)
    private var currentCornerRadius = 0f
    /**
     * Largest shift of handle and container while expanded, worked out from the top window inset
     * in computeStatusBarOffset.
     */
    private var expandedTranslation = 0
    private var contentFillsScreen = false
    private var contentExceedsPeek = false
    /**
     * True when the rounded corner background is in use; onDraw reads it to choose between that
     * drawable and backgroundDrawable.
     */
    private var backgroundSet = false
    private var defaultTopMargin = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, set: AttributeSet?, def: Int) : super(context, set, def) {
        // GradientDrawable's eight values, two per corner; only the first four, the two top
        // corners, are ever changed.
        cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        backgroundDrawable = GradientDrawable()
        bounds = Rect()
        setWillNotDraw(false)

        id = R.id.bottom_sheet_drawer
        val res = context.resources
        backgroundColor = ContextCompat.getColor(context, R.color.color_bg_toolbar)
        maxCornerRadius = res.getDimensionPixelSize(R.dimen.bottom_sheet_corner_radius).toFloat()
        backgroundDrawable.setColor(backgroundColor)
        defaultTopMargin = res.getDimensionPixelSize(R.dimen.default_bottom_sheet_top_margin)
        // No insets are known yet, so a zero inset is used until onApplyWindowInsets runs again
        // with the real top inset.
        computeStatusBarOffset(0)

        screenHeight = getScreenHeight()
        fullHeight = screenHeight
        // Peek height is 60% of the screen, e.g. 2000 px gives 1200.
        peekHeight = (screenHeight / 100F * 60F).toInt()

        handleView = HandleView(getContext())

        var width = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_width)
        var height = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_height)

        val params = FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL)
        params.topMargin = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_top_margin)

        handleView.layoutParams = params
        handleView.id = R.id.handle_view
        addViewInternal(handleView)

        containerView = FrameLayout(getContext())

        var containerParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)

        containerParams.topMargin = res.getDimensionPixelSize(R.dimen.bottom_sheet_top_container_margin)
        containerView.layoutParams = containerParams
        containerView.id = R.id.bottom_sheet_drawer_container
        containerView.clipToPadding = false
        addViewInternal(containerView)

        // The layout flags are still false here, so this goes through updateCollapsedState and
        // sets the corner background.
        setSlideOffset(0f)
    }

    fun setSlideOffset(@FloatRange(from = 0.0, to = 1.0) slideOffset: Float) {
        // Content shorter than the screen is handled there entirely, using the default top margin
        // instead of the expanded shift.
        if(updateCollapsedState(slideOffset))
            return

        // Rounding first makes 0.749 count as 0.75, so the expanded path starts at 0.75 and not a
        // little above it.
        if (!(roundToHundredths(slideOffset) < 0.75f)) {
            if (backgroundSet) {
                backgroundSet = false
                background = null
            }

            // Map the last quarter of the slide range onto 0..1
            val handleTranslationOffset = (slideOffset - 0.75f) * 4f

            handleView.setProgress(handleTranslationOffset)
            translateToExpanded(handleTranslationOffset)

            // Corners go from full radius at offset 0.75 down to square at 1.0, e.g. offset 0.875
            // gives half the radius.
            currentCornerRadius = maxCornerRadius * (1f - handleTranslationOffset)

            cornerRadii[2] = currentCornerRadius
            cornerRadii[3] = cornerRadii[2]
            cornerRadii[1] = cornerRadii[3]
            cornerRadii[0] = cornerRadii[1]
            backgroundDrawable.cornerRadii = cornerRadii

            invalidate()

        } else {
            if (!backgroundSet) {
                background = ContextCompat.getDrawable(context, R.drawable.bottom_drawer_corner_bg)
                backgroundSet = true
            }

            containerView.translationY = 0f
            handleView.translationY = 0f
            handleView.setProgress(0f)
        }
    }

    private fun updateCollapsedState(slideOffset: Float) : Boolean {
        if (!contentFillsScreen) {
            if (!backgroundSet) {
                background = cornerBackground
                backgroundSet = true
            }

            var handleProgress = when {
                // Short content moves the range up by 0.5, so slideOffset 0.4 becomes 0.9 and
                // gives progress (0.9 - 0.75) * 4 = 0.6; content taller than the peek height uses
                // the offset as it is.
                !contentExceedsPeek -> if (roundToHundredths(slideOffset + 0.5f) > 0.75f) ((slideOffset + 0.5f) - 0.75f) * 4f else 0f
                roundToHundredths(slideOffset) > 0.75f -> (slideOffset - 0.75f) * 4f
                else -> 0f
            }

            handleView.setProgress(handleProgress)
            translateToDefault(handleProgress)
            return true
        }
        return false
    }

    fun settle() {
        // Short content settled above the peek line ends fully shifted by the default margin, with
        // the handle at full progress.
        if (!contentFillsScreen && this.top < fullHeight - peekHeight) {
            translateToDefault(1f)
            handleView.setProgress(1f)

            if (this.background == null) {
                background = cornerBackground
                backgroundSet = true
            }
        } else {
            if(SdkUtils.isNewerSdk()) {
                if (this.top >= fullHeight - peekHeight) {
                    backgroundSet = true
                    handleView.setProgress(0f)
                }
            }
            else {
                when {
                    top == 0 -> {
                        backgroundSet = false
                        handleView.setProgress(1f)
                    }
                    top < fullHeight - peekHeight -> {
                        backgroundSet = true
                        handleView.setProgress(0f)
                    }
                }
            }

            if(SdkUtils.isNewerSdk() && contentFillsScreen)
            {
                val topMargin = expandedTranslation - top
                // The shift is the inset distance still left above the current top, limited to
                // 0..expandedTranslation: with 40 and top 10 it is 30, and with top 50 it would be
                // -10, so it becomes 0.
                val topMarginFloat = if(topMargin >= 0 && expandedTranslation >= topMargin) topMargin.toFloat() else 0f

                applyTranslation(1f, topMarginFloat.toInt())
            }
        }
    }

    private fun translateToExpanded(slideOffset: Float) {
        applyTranslation(slideOffset, expandedTranslation)
    }

    private fun translateToDefault(slideOffset: Float) {
        applyTranslation(slideOffset, defaultTopMargin)
    }

    /**
     * The handle and container move together by maxTranslation times the offset, e.g. a margin of
     * 40 at 0.5 gives 20 px.
     */
    private fun applyTranslation(slideOffset: Float, maxTranslation: Int) {
        val translationY = maxTranslation * slideOffset

        containerView.translationY = translationY
        handleView.translationY = translationY

        val padding = translationY.toInt()

        // Bottom padding equal to the shift is added only while the drawer is at the top and
        // actually shifted. Because clipToPadding is off, the shifted content keeps room of the
        // same size below it. The padding is set only when it has changed.
        if(top == 0 && !(translationY == 0f)) {
            if(containerView.paddingBottom != padding) {
                containerView.setPadding(0, 0, 0, padding)
            }
        }
    }

    override fun addView(view: View?) {
        // Public additions go into the container, so they move with it and get its top margin.
        containerView.addView(view)
    }

    private fun addViewInternal(view: View) {
        // Used only for the handle and container, which must be direct children.
        super.addView(view)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        bounds.set(l, t, r - l, b - t)

        val containerParent = containerView.parent as ViewGroup
        val measuredHeight = containerParent.measuredHeight

        // The container's parent is this drawer, so the test compares the drawer's own measured
        // height with the screen and peek heights.
        this.contentFillsScreen = measuredHeight >= fullHeight
        this.contentExceedsPeek = measuredHeight > peekHeight
        this.backgroundSet = !this.contentFillsScreen
    }

    override fun onDraw(canvas: Canvas) {
        cornerBackground?.bounds = bounds
        // At or below the peek line, the corner drawable is drawn only when no view background is
        // set, so the two do not overlap; otherwise the drawable with corners shaped by
        // setSlideOffset is drawn.
        if (backgroundSet || this.top >= fullHeight - peekHeight) {
            if (background == null)
                cornerBackground?.draw(canvas)
        }
        else {
            backgroundDrawable.bounds = bounds
            backgroundDrawable.draw(canvas)
        }
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        screenHeight = getScreenHeight()
        fullHeight = screenHeight
        peekHeight = (screenHeight / 100F * 60F).toInt()

        computeStatusBarOffset(insets.systemWindowInsetTop)
        // Insets are consumed, so children do not get them.
        return insets.consumeSystemWindowInsets()
    }

    private fun computeStatusBarOffset(topInset: Int) {
        var extraTopOffset = resources.getDimensionPixelSize(R.dimen.bottom_sheet_handle_extra_margin_on_status_bar)
        val handleTopMargin = resources.getDimensionPixelSize(R.dimen.bottom_sheet_handle_top_margin)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            extraTopOffset = 0
        } else if (handleTopMargin < topInset) {
            // When the top inset is taller than the handle margin, the difference is added, e.g.
            // extra 8, margin 12, inset 24 gives 8 + 12 = 20.
            extraTopOffset += topInset - handleTopMargin
        }

        expandedTranslation = extraTopOffset
    }

    private fun getScreenHeight(): Int {
        val screenHeight: Int
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val smallest = Point()
            val largest = Point()
            display.getCurrentSizeRange(smallest, largest)
            val rotation = display.rotation
            // On these versions the current size range is used, taking the smaller height when the
            // display is rotated 90 or 270 degrees and the larger one otherwise.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                screenHeight = smallest.y
            } else {
                screenHeight = largest.y
            }
        } else {
            screenHeight = context.resources.displayMetrics.heightPixels
        }
        return screenHeight
    }

    private fun roundToHundredths(f: Float): Float {
        return java.lang.Math.round(f * 100).toFloat() / 100f
    }

    companion object
}
