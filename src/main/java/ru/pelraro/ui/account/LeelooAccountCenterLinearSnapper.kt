/*
 * Snap helper for the account carousel. It computes fling distance with its own Scroller, clamped
 * to ±2000 pixels on each axis, and picks the centre child to snap to. For horizontal layouts it
 * reads the adapter's profile count. When the centred item's adapter position is an exact multiple
 * of that count, it snaps to the next child instead.
 */
package ru.pelraro.ui.account

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.ui.fragments.adapter.AdapterDataResolver

class LeelooAccountCenterLinearSnapper(
    private val dataResolver: AdapterDataResolver<*>
) : CenterLinearSnapper() {

    companion object {}

    /**
     * Created in attachToRecyclerView; until then, calculateScrollDistance returns zeros.
     */
    private var mScroller: Scroller? = null

    private val minX = -2000

    private val maxX = 2000

    private val minY = -2000

    private val maxY = 2000

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        mScroller = Scroller(recyclerView?.context, DecelerateInterpolator())
        super.attachToRecyclerView(recyclerView)
    }

    override fun calculateScrollDistance(velocityX: Int, velocityY: Int): IntArray {
        val startX = 0;
        val startY = startX;
        // Flinging from the origin makes finalX and finalY the distance itself. A fling that would
        // travel 3500 pixels stops at 2000.
        mScroller?.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        val intArray: IntArray = IntArray(2)
        intArray[0] = mScroller?.finalX ?: 0
        intArray[1] = mScroller?.finalY ?: 0
        return intArray
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager.canScrollVertically()) {
            super.findCenterView(layoutManager, getVerticalHelper(layoutManager))
        } else if (layoutManager.canScrollHorizontally()) {
            val helper = getHorizontalHelper(layoutManager)
            val position = findCenterViewPosition(layoutManager, helper)
            if (position >= 0) {
                // The result of findCenterViewPosition is used as a child index, and getPosition
                // then turns that child into its adapter position.
                var view: View? = layoutManager.getChildAt(position)
                val pos = layoutManager.getPosition(view ?: return view)
                val profileCount = dataResolver.getProfileCount()
                // An item at a multiple of the profile count is skipped in favour of the next child
                if (profileCount > 1 && pos % profileCount == 0) {
                    // If position + 1 is past the last child, getChildAt returns null and the
                    // method returns null.
                    view = layoutManager.getChildAt(position + 1)
                }
                if (view != null) {
                    return view
                }
            }
            null
        } else {
            null
        }
    }
}
