/*
 * Checks where the fixed and floating admixture strategies place inserted items. It also checks
 * how StrategyPositionConverter maps mixed positions back to their adapters when a floating
 * adapter shrinks, and the section and span rules of both strategies. Stub adapters from itemsOf
 * supply only a count. The array form lets a test change that count and then notify, so the
 * converter reads the new size when it handles the change.
 */
package ru.pelraro.ui.fragments.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where the ads and plates mixed into the mail list stand, and when a floating item may close a
 * list that is still short.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdmixtureStrategyTest {

    /**
     * Wraps the count in a one-element array that no caller keeps, so it never changes.
     */
    private static RecyclerView.Adapter<?> itemsOf(int count) {
        return itemsOf(new int[] {count});
    }

    /** The adapter reads its count from the array on each call, so a test can change it. */
    private static RecyclerView.Adapter<?> itemsOf(int[] count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Throws if anything under test tries to create a view, which these tests never
                // need.
                throw new UnsupportedOperationException();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> positions(Strategy strategy, int count) {
        // The raw cast passes the wildcard adapter to findPositions, hence the suppressed
        // unchecked warning.
        return strategy.findPositions((RecyclerView.Adapter) itemsOf(count));
    }

    @Test
    public void itemsStandAfterFirstPositionMasterItemsAndThenEveryIntervalOnes() {
        // With first position 2 and interval 3, items go at 2, then after every 3 master items: 2,
        // 2+3+1=6, 6+3+1=10; the floating strategy's third argument leaves the positions alone.
        assertEquals(List.of(2, 6, 10), positions(new AdmixtureFixedStrategy(2, 3), 3));
        assertEquals(List.of(2, 6, 10), positions(new AdmixtureFloatingStrategy(2, 3, 5), 3));
        // Plates and thread headers: (0, 0) stacks all items at the top.
        assertEquals(List.of(0, 1, 2), positions(new AdmixtureFixedStrategy(0, 0), 3));
        // An empty adapter gives an empty list, not an error.
        assertEquals(List.of(), positions(new AdmixtureFixedStrategy(2, 3), 0));

        // The converter sorts the list it gets in place.
        List<Integer> found = positions(new AdmixtureFloatingStrategy(1, 4, 0), 2);
        Collections.reverse(found);
        assertEquals(List.of(6, 1), found);
    }

    @Test
    public void removingSeveralFloatingItemsAtOnceLeavesTheRestInStepWithTheirAdapter() {
        RecyclerView.Adapter<?> mails = itemsOf(10);
        // A one-element array, so the banner count can drop later without a new adapter.
        int[] bannerCount = {3};
        RecyclerView.Adapter<?> banners = itemsOf(bannerCount);
        StrategyPositionConverter converter = new StrategyPositionConverter(
                new StrategyPositionConverter.DefaultCustomIdDecorator(mails), new PositionInfoFactory());
        // The banner adapter is registered under index 3, the value getAdapterIndex later returns
        // for its rows.
        converter.addStrategy(3, new StrategyPositionConverter.DefaultCustomIdDecorator(banners),
                new AdmixtureFloatingStrategy(1, 2, 0));
        converter.rebuildAll();
        // 10 mails plus 3 banners at (1, 2), which puts the banners at mixed positions 1, 4 and 7.
        assertEquals(13, converter.getMixedCount());

        // the first two banners go in one step; the one left is the adapter's only item
        bannerCount[0] = 1;
        // The count is lowered before the notification, so the converter reads 1 when it handles
        // the removal of range 0+2.
        banners.notifyItemRangeRemoved(0, 2);
        List<Integer> left = new ArrayList<>();
        // Scans every mixed position and keeps the relative positions of the rows that map to the
        // banner adapter.
        for (int i = 0; i < converter.getMixedCount(); i++) {
            if (converter.convertPosition(i).getAdapterIndex() == 3) {
                left.add(converter.convertPosition(i).getRelativePosition());
            }
        }
        assertEquals(List.of(0), left);
        // Only relative position 0 is left, and 10 mails plus 1 banner make 11.
        assertEquals(11, converter.getMixedCount());
    }

    @Test
    public void anItemClosesTheListOnlyOnceEnoughMasterItemsReachItsPlace() {
        Strategy strategy = new AdmixtureFloatingStrategy(2, 3, 5);
        // The first argument is the item's index and the second the count of master items: item 0
        // needs 2, item 1 needs 2+3=5, and any larger count still passes.
        assertFalse(strategy.isSameSection(0, 1));
        assertTrue(strategy.isSameSection(0, 2));
        assertFalse(strategy.isSameSection(1, 4));
        assertTrue(strategy.isSameSection(1, 5));
        assertTrue(strategy.isSameSection(1, 40));
        // With (0, 0) an item needs no master items, so even zero passes.
        assertTrue(new AdmixtureFixedStrategy(0, 0).isSameSection(3, 0));
    }

    @Test
    public void floatingItemsNeedTheLeastLetterCountAndFixedOnesSpanTheRow() {
        Strategy floating = new AdmixtureFloatingStrategy(2, 3, 5);
        Strategy fixed = new AdmixtureFixedStrategy(2, 3);
        // The floating strategy reports its third argument as its span count; the fixed one
        // reports 0 and spans the full row instead.
        assertEquals(5, floating.getSpanCount());
        assertFalse(floating.isFullSpan());
        assertEquals(0, fixed.getSpanCount());
        assertTrue(fixed.isFullSpan());
        assertTrue(floating.isEnabled() && fixed.isEnabled());
    }
}
