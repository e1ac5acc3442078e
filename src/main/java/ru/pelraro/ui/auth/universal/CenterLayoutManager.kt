/*
 * Linear layout manager whose smooth scrolls bring the target item to the middle of the list
 * rather than aligning one of its edges, at a fixed slower pace. Each smoothScrollToPosition call
 * builds a fresh center scroller, which works out both the scroll distance and the speed.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager(context: Context, @RecyclerView.Orientation orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // The state argument is not used; only the target position is handed to the new scroller.
        startSmoothScroll(CenterSmoothScroller(recyclerView.context).apply { targetPosition = position })
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * Milliseconds per pixel: 150 ms per inch divided by screen density, so at 300 dpi each
         * pixel takes 0.5 ms and a 600 px scroll lasts about 300 ms.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) = 150F / displayMetrics.densityDpi

        // Scrolls so that the center of the view lines up with the center of the box.
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
            boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        
    }
}
