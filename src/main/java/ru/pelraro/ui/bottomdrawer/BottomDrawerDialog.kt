/*
 * A dialog whose window is a full-screen CoordinatorLayout: a transparent view that closes the
 * drawer when tapped, and above it the drawer with a BottomSheetBehavior. The content setters are
 * overridden to put content into the drawer, so the coordinator itself is set through
 * super.setContentView. DrawerCallback ties the sheet to the dialog: hiding dismisses it, settling
 * tells the drawer, and slides are passed on clamped. Callers can add their own listeners through
 * addBottomSheetCallback and close the dialog with closeDrawer.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Dialog that shows its content in a [BottomDrawer]: a sheet that opens at 60% of the screen,
 * can be dragged up to the whole screen or down out of sight, and goes away (with the dialog) when
 * dragged out or when the dim area above it is tapped. The drawer follows the slide to round its
 * corners and move its handle.
 */
class BottomDrawerDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {

    private val coordinator = CoordinatorLayout(context)
    private val drawer = BottomDrawer(context)
    val behavior: BottomSheetBehavior<BottomDrawer> = BottomSheetBehavior()

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        val touchOutside = View(context)
        touchOutside.setOnClickListener {
            // Taps that arrive once the dialog is no longer showing are ignored.
            if (isShowing) {
                closeDrawer()
            }
        }
        // Added first, so the drawer lies above it and takes its own touches; only taps outside
        // the sheet reach this view.
        coordinator.addView(touchOutside, CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        behavior.setHideable(true)
        // Peek height is 60% of the screen: on a screen 2000 pixels high, 2000 / 100 * 60 = 1200
        // pixels.
        behavior.setPeekHeight((context.resources.displayMetrics.heightPixels / 100f * 60f).toInt())
        behavior.addBottomSheetCallback(DrawerCallback())
        val drawerParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        drawerParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // Setting the behavior through the layout params makes the drawer a bottom sheet of the
        // coordinator.
        drawerParams.behavior = behavior
        coordinator.addView(drawer, drawerParams)
        // super is needed here because this class's own setContentView puts views into the drawer.
        super.setContentView(coordinator)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            // A full-size, transparent window lets the coordinator and its tap area cover the
            // whole screen instead of a dialog frame.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStart() {
        super.onStart()
        // A dialog shown again after closeDrawer would still have a hidden sheet, so the sheet is
        // brought back to the peek height.
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    /**
     * The content goes into the drawer.
     */
    override fun setContentView(view: View) {
        drawer.addView(view)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflating with the drawer as parent, but not attached, gives the view the drawer's
        // layout params before it is added.
        drawer.addView(layoutInflater.inflate(layoutResID, drawer, false))
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        // The given params are not applied; the view is added with the drawer's defaults.
        drawer.addView(view)
    }

    /**
     * The state of the drawer's sheet (one of the [BottomSheetBehavior] states).
     */
    fun getDrawerState(): Int = behavior.getState()

    /**
     * Slides the drawer out of sight; the dialog goes away once it is hidden.
     */
    fun closeDrawer() {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    /**
     * Adds a listener of the drawer's slide and state, set up by the given block.
     */
    fun addBottomSheetCallback(init: BottomSheetCallback.() -> Unit) {
        // The block runs on a new BottomSheetCallback before it is added, so it can set the
        // onSlide and onStateChanged blocks; DrawerCallback keeps running next to it.
        behavior.addBottomSheetCallback(BottomSheetCallback().apply(init))
    }

    private inner class DrawerCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // Once the sheet is hidden, by a drag, a tap outside or closeDrawer, the dialog is
                // dismissed; dragging and settling change nothing here.
                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_EXPANDED -> drawer.settle()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Below the peek height the offset is negative (down to -1 when hidden); the drawer
            // only changes its look between the peek and the full height.
            drawer.setSlideOffset(slideOffset.coerceIn(0f, 1f))
        }
    }

    /**
     * A listener of the drawer set up with blocks: `onSlide { sheet, offset -> }` and
     * `onStateChanged { sheet, state -> }`.
     */
    class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        private var slideAction: ((View, Float) -> Unit)? = null
        private var stateAction: ((View, Int) -> Unit)? = null

        /**
         * Each call replaces the earlier block of its kind; with no block set, that event is
         * ignored.
         */
        fun onSlide(action: (bottomSheet: View, slideOffset: Float) -> Unit) {
            slideAction = action
        }

        fun onStateChanged(action: (bottomSheet: View, newState: Int) -> Unit) {
            stateAction = action
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            slideAction?.invoke(bottomSheet, slideOffset)
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            stateAction?.invoke(bottomSheet, newState)
        }
    }
}
