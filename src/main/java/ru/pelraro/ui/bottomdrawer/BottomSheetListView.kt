/*
 * A ListView for a bottom sheet that keeps scroll gestures for itself. Whenever it has rows and is
 * not resting at its top, it asks its parent to stop intercepting touches before normal ListView
 * handling runs, so the enclosing sheet does not take the drag.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import android.widget.ListView

internal class BottomSheetListView(context: Context, attrs: AttributeSet) : ListView(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only ever requests true here, so this class never gives interception back to the parent.
        if (isAtEdge(this)) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isAtEdge(this)) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(ev)
    }

    // True when the list has children and is not scrolled to its very top
    @Suppress("ReturnCount")
    private fun isAtEdge(view: AbsListView?): Boolean {
        if (view == null || view.childCount <= 0) {
            return false
        }
        // Position 0 with its first child at top -12 is partly scrolled, so it counts as not at
        // the top.
        val isAtTop = if (view.firstVisiblePosition == 0) {
            val firstView = view.getChildAt(0)
            firstView.top != 0
        } else {
            true
        }

        val isAtBottom = isAtTop && view.lastVisiblePosition == view.childCount

        return isAtTop || isAtBottom
    }
}
