/*
 * Measures how long each list item stays on screen while a RecyclerView with a LinearLayoutManager
 * is drawn or refreshed, and reports an item id once its accumulated time passes the predicate's
 * threshold. Each draw or refresh pass reads the visible range, drops weakly visible edge items,
 * and updates per-id timing records in bannersById. drawnIds and lastDrawnIds hold the ids seen in
 * the current and previous pass, so time counts only across back-to-back sightings. shownBannerIds
 * stops any id from being reported twice. The layout manager is held only for the length of one
 * pass.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.ui.fragments.CardOnScreenListener;
import ru.pelraro.ui.fragments.mailbox.BannerOnScreenInfo;
import ru.pelraro.ui.fragments.mailbox.BannerScreenInfoCreator;
import ru.pelraro.ui.fragments.mailbox.BannersOnScreenPredicate;

public class CardsListItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * Timing record per relative item id; entries are added on first sighting and never removed
     * here.
     */
    private final Map<Long, BannerOnScreenInfo> bannersById = new HashMap<>();
    /**
     * Ids already passed to the listener, so each id is reported at most once for the decorator's
     * lifetime.
     */
    private final Set<Long> shownBannerIds = new HashSet<>();
    private final Set<Long> drawnIds = new HashSet<>();
    /**
     * Snapshot of drawnIds from the previous pass, taken before drawnIds is refilled.
     */
    private final Set<Long> lastDrawnIds = new HashSet<>();
    private final BannersOnScreenPredicate onScreenPredicate = new BannersOnScreenPredicate();
    private final BannerScreenInfoCreator screenInfoCreator = new BannerScreenInfoCreator();
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private int maxVisiblePosition;
    private @Nullable
    LinearLayoutManager layoutManager;
    private @Nullable
    CardOnScreenListener cardOnScreenListener;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Frames in which the adapter's item structure changed are skipped, so no timing is
        // recorded for them.
        if (state.didStructureChange()) {
            return;
        }

        super.onDrawOver(c, parent, state);
        trackVisibleBanners(parent);
    }

    /**
     * Runs the same measuring pass as a draw, on demand.
     */
    public void refreshBanners(RecyclerView recyclerView) {
        trackVisibleBanners(recyclerView);
    }

    public void setCardOnScreenListener(CardOnScreenListener cardOnScreenListener) {
        this.cardOnScreenListener = cardOnScreenListener;
    }

    private void trackVisibleBanners(RecyclerView recyclerView) {
        try {
            // Cached so isVisibleAtPercent can reach it; the finally block clears it so no manager
            // outlives the pass, even if measuring throws.
            layoutManager = getLinearLayoutManager(recyclerView);
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            if (lastVisiblePosition > maxVisiblePosition) {
                maxVisiblePosition = lastVisiblePosition;
            }

            // Each pass builds a fresh default info; its poll interval becomes the visibility
            // threshold, and each id first seen in this pass gets its own default info.
            markBannersOnScreen(recyclerView, screenInfoCreator.createDefaultInfo());
        } finally {
            layoutManager = null;
        }
    }

    private @NotNull
    LinearLayoutManager getLinearLayoutManager(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            // Any other layout manager fails at the first draw instead of being measured.
            throw new ClassCastException("CardsListItemDecorator should be used for recyclerView with LinearLayoutManager only");
        }
        return (LinearLayoutManager) layoutManager;
    }

    private void markBannersOnScreen(RecyclerView recyclerView, BannerOnScreenInfo info) {
        final int threshold = info.getPollInterval();

        // Edge items less visible than threshold percent are dropped from the range; if both ends
        // of a two-item range are dropped, start exceeds end and nothing is counted.
        int startPosition = findStartPosition(threshold);
        int endPosition = findEndPosition(threshold);
        lastDrawnIds.clear();
        lastDrawnIds.addAll(drawnIds);
        drawnIds.clear();

        for (int i = startPosition; i <= endPosition; i++) {
            // Items without stable ids are skipped; the rest are converted with getRelativeItemId
            // before being used as keys.
            if (recyclerView.getAdapter().getItemId(i) == RecyclerView.NO_ID) {
                continue;
            }
            final long itemId = AbstractCompositeAdapter.getRelativeItemId(recyclerView.getAdapter().getItemId(i));
            drawnIds.add(itemId);

            // The first sighting only stamps a start time. Later passes add the time since the
            // last stamp, if the item was also seen in the pass before, and restart the clock.
            if (!bannersById.keySet().contains(itemId)) {
                final BannerOnScreenInfo newInfo = screenInfoCreator.createDefaultInfo();
                newInfo.setStartTime(System.currentTimeMillis());
                bannersById.put(itemId, newInfo);
            } else {
                BannerOnScreenInfo screenInfo = bannersById.get(itemId);
                final long startTime = screenInfo.getStartTime();
                final long duration = (System.currentTimeMillis() - startTime);

                // Only time across back-to-back passes counts: an item that left the range and
                // came back loses the gap since its old stamp, because the stamp is reset below
                // either way.
                if (lastDrawnIds.contains(itemId)) {
                    screenInfo.addShownTime(duration);
                }
                screenInfo.setStartTime(System.currentTimeMillis());

                if (cardOnScreenListener != null) {
                    // The report happens only on a repeat sighting, never in the pass an id first
                    // appears, and only while a listener is set; an id that reached the threshold
                    // with no listener is reported on a later pass once one is set.
                    if (!shownBannerIds.contains(itemId) && onScreenPredicate.isThresholdReached(screenInfo)) {
                        shownBannerIds.add(itemId);
                        cardOnScreenListener.onCardOnScreen(itemId);
                    }
                }
            }
        }
    }

    private int findStartPosition(int threshold) {
        final int middlePosition = getMiddlePosition();
        // Example: the first item shows 150 px of width against the middle item's 300 px, which is
        // 50%; with threshold 50 it stays in the range, and with 60 the range starts one position
        // later.
        return isVisibleAtPercent(firstVisiblePosition, middlePosition, threshold) ? firstVisiblePosition : firstVisiblePosition + 1;
    }

    private int findEndPosition(int threshold) {
        final int middlePosition = getMiddlePosition();

        return isVisibleAtPercent(lastVisiblePosition, middlePosition, threshold) ? lastVisiblePosition : lastVisiblePosition - 1;
    }

    private int getMiddlePosition() {
        // Integer midpoint: first 3 and last 6 give 4.
        return (firstVisiblePosition + lastVisiblePosition) / 2;
    }

    private boolean isVisibleAtPercent(final int checkedItemPosition, int middleItemPosition, int threshold) {
        final View itemView = layoutManager.findViewByPosition(checkedItemPosition);
        // A position with no laid-out view counts as not visible, so that edge is dropped.
        if (itemView == null) {
            return false;
        }

        final Rect localRectiView = new Rect();
        itemView.getLocalVisibleRect(localRectiView);

        final Rect localRectMiddle = new Rect();
        layoutManager.findViewByPosition(middleItemPosition).getLocalVisibleRect(localRectMiddle);

        // Only visible widths are compared, so the ratio is relative to the middle item and not to
        // the item's own full size.
        final double percentage = (localRectiView.width() * 1.0 / localRectMiddle.width()) * 100;
        return percentage >= threshold;
    }
}
