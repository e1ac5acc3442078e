/*
 * Acts as a hideable bottom bar built on CoordinatorLayout. setup registers a
 * BottomBarAnimatorBridge with a ToolBarAnimator at most once and shows the view. setAnimator
 * hides the view and unbinds the bridge. Showing, hiding and animation updates go to
 * HiddenViewDelegate and also notify an optional CollapsingListener, while touches are routed
 * through SwipeDetectorDelegate. The mass-operations configuration methods are accepted but do
 * nothing here.
 */
package ru.pelraro.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import ru.pelraro.ui.fragments.view.toolbar.BottomBarAnimatorBridge
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolBarConfigurator
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarConfiguration
import ru.pelraro.uikit.animation.ToolBarAnimator

class HiddenBottomCoordinator @JvmOverloads constructor(context : Context, attrs : AttributeSet?  = null, defStyleAttr : Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), HiddenViewDelegate.PositionableAndHiddenView {
    private val animatorBridge = BottomBarAnimatorBridge(this)
    private val hiddenDelegate = HiddenViewDelegate(this, context)
    private val visibleRect = Rect()
    private val swipeDelegate = SwipeDetectorDelegate()
    /**
     * Prevents the bridge from being added to an animator twice when setup is called repeatedly;
     * setAnimator resets it.
     */
    private var animatorBound = false
    private var collapsingListener : CollapsingListener? = null

    fun setCollapsingListener(listener : CollapsingListener?) {
        collapsingListener = listener
    }

    override fun setup(animator : ToolBarAnimator?, animated : Boolean, visible : Boolean, enabled : Boolean, toolbarConfiguration : ToolbarConfiguration?) {
        if (animator != null && !animatorBound) {
            animator.addPrimaryAction(animatorBridge)
            animatorBound = true
        }
        // show() reports a collapse to the listener.
        show()
    }

    /**
     * This method unbinds rather than binds. It hides the view, clears the bridge's animated state
     * and removes the bridge from the given animator, so a later setup can register it again.
     */
    override fun setAnimator(animator : ToolBarAnimator?) {
        hide()
        animatorBridge.clearAnimated()
        if (animator != null) {
            animator.removeAction(animatorBridge)
        }
        animatorBound = false
    }

    /**
     * Show maps to onCollapse and hide to onExpand; in both cases the listener is told before the
     * delegate changes visibility.
     */
    override fun show() {
        collapsingListener?.onCollapse()
        hiddenDelegate.show()
    }

    override fun hide() {
        collapsingListener?.onExpand()
        hiddenDelegate.hide()
    }

    override fun onLayout(changed : Boolean, l : Int, t : Int, r : Int, b : Int) {
        super.onLayout(changed, l, t, r, b)
        // The global visible rect is recomputed after every layout, so swipe detection always uses
        // the current on-screen area.
        getGlobalVisibleRect(visibleRect)
        swipeDelegate.setTouchArea(visibleRect)
        // Skipped in the layout editor preview, where animation updates are not run.
        if (!isInEditMode) {
            hiddenDelegate.updateAnimation()
        }
    }

    /**
     * Children receive touches until the swipe delegate reports a swipe. After that this layout
     * intercepts the gesture, and the remaining events go to onTouchEvent.
     */
    override fun onInterceptTouchEvent(event : MotionEvent?) : Boolean {
        return swipeDelegate.isSwipeDetected(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event : MotionEvent?) : Boolean {
        return swipeDelegate.handleTouchEvent(event)
    }

    fun setLeftSwipeCallback(callback : SwipeCallbacks) {
        swipeDelegate.setLeftSwipeCallback(callback)
    }

    fun setRightSwipeCallback(callback : SwipeCallbacks) {
        swipeDelegate.setRightSwipeCallback(callback)
    }

    override fun setActionsCallback(massOperationsToolbarListener : MassOperationsToolBar.ActionsCallback) {
    }

    override fun setExtraDataSupplier(supplier : MassOperationsToolBarConfigurator.ExtraDataSupplier?) {
    }

    override fun setConfiguration(toolbarConfiguration : ToolbarConfiguration) {
    }

    /**
     * Set through setCollapsingListener; passing null stops the notifications.
     */
    interface CollapsingListener {
        fun onCollapse()
        fun onExpand()
    }
}
