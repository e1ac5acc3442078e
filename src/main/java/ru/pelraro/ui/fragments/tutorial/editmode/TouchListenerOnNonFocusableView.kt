/*
 * Routes each touch through a GestureDetector and returns its verdict, which subclasses use to
 * decide whether to react.
 */
package ru.pelraro.ui.fragments.tutorial.editmode

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class TouchListenerOnNonFocusableView(private val context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the detector tracking the gesture so that later taps are
        // reported.
        override fun onDown(e: MotionEvent): Boolean = true
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = true
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)
}
