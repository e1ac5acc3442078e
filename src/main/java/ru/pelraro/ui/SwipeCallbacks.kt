/*
 * Holds up to four optional actions, one per swipe direction, and runs the matching one when an
 * onSwipe method is called. A direction with no action set does nothing, and each setter replaces
 * any earlier action for its direction.
 */
package ru.pelraro.ui

class SwipeCallbacks : SwipeListener {
    private var rightCallback: (() -> Unit)? = null
    private var leftCallback: (() -> Unit)? = null
    private var upCallback: (() -> Unit)? = null
    private var downCallback: (() -> Unit)? = null

    fun onSwipeRight() {
        rightCallback?.invoke()
    }

    fun onSwipeLeft() {
        leftCallback?.invoke()
    }

    fun onSwipeUp() {
        upCallback?.invoke()
    }

    fun onSwipeDown() {
        downCallback?.invoke()
    }

    fun setRightCallback(func: () -> Unit) {
        rightCallback = func
    }

    fun setLeftCallback(func: () -> Unit) {
        leftCallback = func
    }

    fun setUpCallback(func: () -> Unit) {
        upCallback = func
    }

    fun setDownCallback(func: () -> Unit) {
        downCallback = func
    }
}
