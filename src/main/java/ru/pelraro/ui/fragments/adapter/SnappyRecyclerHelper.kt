/*
 * Extends LinearSnapHelper with a start-aligned snap. findSnapView picks the first visible avatar
 * or the next one, and calculateDistanceToFinalSnap returns the horizontal scroll that brings that
 * view's decorated start to the padded start edge. The horizontal OrientationHelper is cached and
 * rebuilt only when another layout manager comes in. Any layout manager other than the one given
 * at construction, or an empty adapter, falls back to LinearSnapHelper's centred snapping.
 */
package ru.pelraro.ui.fragments.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the accounts carousel so that it rests on a whole avatar at its start edge. Nothing is
 * snapped while every account fits, or once the last account is fully shown.
 */
class SnappyRecyclerHelper(
    private val layoutManager: LinearLayoutManager,
    private val adapter: AccountsAdapter
) : LinearSnapHelper() {

    private var horizontalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val helper = getHelper(layoutManager)
        // With start padding 16 and a view starting at 40 this gives 24, a forward scroll of 24
        // px; the vertical distance is always 0.
        return intArrayOf(helper.getDecoratedStart(targetView) - helper.startAfterPadding, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager !== this.layoutManager || adapter.itemCount == 0) {
            return super.findSnapView(layoutManager)
        }
        val firstVisible = this.layoutManager.findFirstVisibleItemPosition()
        val lastCompletelyVisible = this.layoutManager.findLastCompletelyVisibleItemPosition()
        // NO_POSITION means nothing is laid out. Returning null when the last item is fully
        // visible keeps a scroll to the end from being pulled back to an avatar's start; when
        // every account fits, the last item is always fully visible.
        if (firstVisible == RecyclerView.NO_POSITION || lastCompletelyVisible == adapter.itemCount - 1) {
            return null
        }
        // A first position without a laid-out view gives no snap target.
        val firstView = this.layoutManager.findViewByPosition(firstVisible) ?: return null
        val helper = getHelper(layoutManager)
        // The first avatar stays when at least half of it is shown, else the next one is snapped to.
        val visibleWidth = helper.getDecoratedEnd(firstView)
        // With an avatar 80 px wide, an end at 50 keeps the first one, while an end at 30 (under
        // 40) moves to the next.
        return if (visibleWidth >= helper.getDecoratedMeasurement(firstView) / 2) {
            firstView
        } else {
            // Null when the next item isn't laid out, in which case no snap happens.
            this.layoutManager.findViewByPosition(firstVisible + 1)
        }
    }

    private fun getHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        val helper = horizontalHelper
        // Compared by identity, so a helper built for another layout manager is never reused.
        if (helper != null && helper.layoutManager === layoutManager) {
            return helper
        }
        return OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }
    }
}
