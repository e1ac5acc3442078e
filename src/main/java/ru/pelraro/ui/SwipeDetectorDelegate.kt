/*
 * Turns raw touch events into swipe gestures and hands them to callbacks for the left or right
 * half of a touch area. handleTouchEvent keeps only events above the area's bottom edge, from
 * gestures that did not start below it. processSwipe stores the down event, measures each move,
 * and fires at most one direction per gesture. CompositeSwipeCallback passes every swipe to two
 * InnerSwipeListener objects, and each one checks where the gesture began before calling its
 * SwipeCallbacks. Their bounds start empty, so nothing is delivered until setTouchArea is called.
 */
package ru.pelraro.ui

import android.graphics.Rect
import android.view.MotionEvent
import kotlin.math.abs

internal class SwipeDetectorDelegate {
    private var downEvent: MotionEvent? = null
    private var deltaX = 0f
    private var deltaY = 0f
    private var anchorX = 0f
    private var anchorY = 0f
    private var startX = 0f
    private var startY = 0f
    private var currentX = 0f
    private var currentY = 0f
    /**
     * Set once a direction fires. Later moves are ignored until ACTION_UP clears it, so a gesture
     * fires at most once.
     */
    private var swiping = false
    private var startedBelowArea = false
    /**
     * Set only by horizontal swipes and cleared on ACTION_DOWN. isSwipeDetected reports it on the
     * following ACTION_UP.
     */
    private var swipeDetected = false
    private var touchArea: Rect = Rect()
    private val swipeCallbacks = CompositeSwipeCallback()

    fun setTouchArea(touchArea: Rect) {
        touchArea.set(touchArea.left, touchArea.top, touchArea.right, touchArea.bottom)
        swipeCallbacks.setBounds(touchArea.left, touchArea.top,
                touchArea.right, touchArea.bottom)
        this.touchArea = touchArea
    }

    /**
     * Runs the event through handleTouchEvent first. It then answers true only for an ACTION_UP
     * when a left or right swipe fired since the last down.
     */
    fun isSwipeDetected(event: MotionEvent?): Boolean {
        handleTouchEvent(event)
        return event != null && event.action == MotionEvent.ACTION_UP && swipeDetected
    }

    fun handleTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Decided once per gesture, on ACTION_DOWN. A gesture that starts below the bottom
                // edge stays excluded even if it moves back above it.
                startedBelowArea = (touchArea.bottom < event.rawY.toInt())
            }
            if (touchArea.bottom > event.rawY.toInt() && !startedBelowArea) {
                return processSwipe(event)
            }
        }
        return false
    }

    private fun processSwipe(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                swipeDetected = false
                // The earlier copy is recycled before it is replaced. obtain makes a separate copy
                // that stays valid after the framework reuses the passed-in event.
                downEvent?.recycle()
                downEvent = MotionEvent.obtain(event)
                startX = event.x
                startY = event.y
                // Anchors restart at 0, so the first move at any positive coordinate becomes the
                // new anchor.
                anchorX = 0f
                anchorY = 0f
                return true
            }
            MotionEvent.ACTION_UP -> {
                swiping = false
                startX = 0f
                startY = 0f
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // A null downEvent means no ACTION_DOWN has been processed yet, so there is no
                // start point or event to dispatch.
                if (swiping || downEvent == null) {
                    return true
                }
                currentX = event.x
                currentY = event.y

                // Track the furthest position; once it stops growing, measure from it
                if (anchorX < currentX) {
                    anchorX = currentX
                } else {
                    startX = anchorX
                    anchorX = 0f
                }
                if (anchorY < currentY) {
                    anchorY = currentY
                } else {
                    startY = anchorY
                    anchorY = 0f
                }
                // Example: down at x=100, then a move to 120 with no vertical change. anchorX
                // rises from 0 to 120 while startX stays 100, so deltaX=20. That beats deltaY=0
                // and the threshold of 15, so a right swipe fires.
                deltaX = currentX - startX
                deltaY = currentY - startY
                // The larger axis wins, and equal magnitudes go to the vertical branch.
                if (abs(deltaX) > abs(deltaY)) {
                    if (abs(deltaX) > swipeThreshold) {
                        swipeDetected = true
                        if (deltaX > 0) {
                            // Dispatches the stored down event, so the half that reacts is chosen
                            // by where the gesture started.
                            swipeCallbacks.dispatchSwipeRight(downEvent!!)
                        } else {
                            swipeCallbacks.dispatchSwipeLeft(downEvent!!)
                        }
                        swiping = true
                        return true
                    }
                } else {
                    if (abs(deltaY) > swipeThreshold) {
                        if (deltaY > 0) {
                            swipeCallbacks.dispatchSwipeDown(downEvent!!)
                        } else {
                            swipeCallbacks.dispatchSwipeUp(downEvent!!)
                        }
                        swiping = true
                        return true
                    }
                }
                // A move below the threshold is still consumed, so tracking goes on with the next
                // move.
                return true
            }
            else -> return false
        }
    }

    /**
     * Gestures that start in the left half run this object's actions, replacing any earlier one.
     */
    fun setLeftSwipeCallback(swipeCallback: SwipeCallbacks) {
        swipeCallbacks.setLeftCallback(swipeCallback)
    }

    fun setRightSwipeCallback(swipeCallback: SwipeCallbacks) {
        swipeCallbacks.setRightCallback(swipeCallback)
    }

    private interface InternalSwipeListener

    private class InnerSwipeListener : InternalSwipeListener {
        private var callbacks: SwipeCallbacks? = null
        private val bounds: Rect = Rect()

        fun setCallbacks(callbacks: SwipeCallbacks?) {
            this.callbacks = callbacks
        }

        fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            bounds.set(left, top, right, bottom)
        }

        fun handleSwipeRight(event: MotionEvent) {
            if (bounds.contains(event.rawX.toInt(), event.rawY.toInt())) {
                callbacks?.onSwipeRight()
            }
        }

        fun handleSwipeLeft(event: MotionEvent) {
            if (bounds.contains(event.rawX.toInt(), event.rawY.toInt())) {
                callbacks?.onSwipeLeft()
            }
        }

        fun handleSwipeUp(event: MotionEvent) {
            if (bounds.contains(event.rawX.toInt(), event.rawY.toInt())) {
                callbacks?.onSwipeUp()
            }
        }

        fun handleSwipeDown(event: MotionEvent) {
            if (bounds.contains(event.rawX.toInt(), event.rawY.toInt())) {
                callbacks?.onSwipeDown()
            }
        }
    }

    private class CompositeSwipeCallback : InternalSwipeListener {
        private val leftListener: InnerSwipeListener = InnerSwipeListener()
        private val rightListener: InnerSwipeListener = InnerSwipeListener()

        fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            // Splits at right / 2. With left=0 and right=1080, the halves are 0..540 and
            // 540..1080. Rect.contains excludes the right edge, so x=540 goes only to the right
            // listener.
            leftListener.setBounds(left, top, right / 2, bottom)
            rightListener.setBounds(right / 2, top, right, bottom)
        }

        fun setLeftCallback(swipeCallback: SwipeCallbacks) {
            leftListener.setCallbacks(swipeCallback)
        }

        fun setRightCallback(swipeCallback: SwipeCallbacks) {
            rightListener.setCallbacks(swipeCallback)
        }

        /**
         * Both listeners receive every swipe, and their bounds decide which one, if any, calls its
         * callbacks.
         */
        fun dispatchSwipeRight(e: MotionEvent) {
            leftListener.handleSwipeRight(e)
            rightListener.handleSwipeRight(e)
        }

        fun dispatchSwipeLeft(e: MotionEvent) {
            leftListener.handleSwipeLeft(e)
            rightListener.handleSwipeLeft(e)
        }

        fun dispatchSwipeUp(e: MotionEvent) {
            leftListener.handleSwipeUp(e)
            rightListener.handleSwipeUp(e)
        }

        fun dispatchSwipeDown(e: MotionEvent) {
            leftListener.handleSwipeDown(e)
            rightListener.handleSwipeDown(e)
        }
    }

    companion object {
        /**
         * Compared against differences of event.x and event.y, the view-relative coordinates.
         */
        private var swipeThreshold = 15
    }
}
