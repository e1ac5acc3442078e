/*
 * Wraps a stub mail adapter in an anonymous EndlessAdapter and checks the counts, ids, view types
 * and view holders the wrapper reports, and the observer calls it passes on. setUp registers an
 * observer on the wrapper that records each callback as a short string, so a test can compare the
 * exact sequence. Mails lets a test change its count before notifying, as an adapter whose data
 * changed must do.
 */
package ru.pelraro.ui.fragments.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapter wrapped for endless loading: the pending row after the wrapped items, the
 * shifted view types, and the wrapped adapter's changes passed on at the same positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EndlessAdapterWrappingTest {

    /**
     * The wrapped adapter's only view type; the wrapper reports it shifted by one, as 8, while the
     * pending row has type 0.
     */
    private static final int WRAPPED_TYPE = 7;

    private static class Mails extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 3;
        final List<Integer> createdTypes = new ArrayList<>();

        Mails() {
            // Stable ids on the wrapped adapter, which the first test expects the wrapper to
            // report as well.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            createdTypes.add(viewType);
            // Records the type it is asked for, so a test can see which view types reach the
            // wrapped adapter.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public long getItemId(int position) {
            // Ids start at 100 for position 0, so they never match the pending row's
            // Long.MIN_VALUE.
            return 100 + position;
        }

        @Override
        public int getItemViewType(int position) {
            return WRAPPED_TYPE;
        }
    }

    private Mails mails;
    private EndlessAdapter<Mails> adapter;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        mails = new Mails();
        adapter = new EndlessAdapter<Mails>(RuntimeEnvironment.getApplication(), mails) {
            @Override
            protected View createPendingView(ViewGroup parent) {
                return new View(parent.getContext());
            }
        };
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("changed");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                events.add("changed " + positionStart + "+" + itemCount + " " + payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                events.add("moved " + fromPosition + ">" + toPosition + "+" + itemCount);
            }
        });
    }

    @Test
    public void pendingRowFollowsTheWrappedItemsUntilAppendingStops() {
        assertTrue(adapter.hasStableIds());
        // 3 mails plus the pending row make 4; position 1 maps to mail 1 with id 101, and position
        // 3 is the pending row with id Long.MIN_VALUE and type 0.
        assertEquals(4, adapter.getItemCount());
        assertEquals(101, adapter.getItemId(1));
        assertEquals(WRAPPED_TYPE + 1, adapter.getItemViewType(2));
        assertEquals(Long.MIN_VALUE, adapter.getItemId(3));
        assertEquals(0, adapter.getItemViewType(3));

        List<Boolean> heard = new ArrayList<>();
        adapter.setKeepOnAppendingListener(heard::add);
        // The repeated false changes nothing: the listener hears false once and the observers get
        // a single onChanged.
        adapter.setKeepOnAppending(false);
        adapter.setKeepOnAppending(false);
        // With appending off, the pending row is gone and the count drops to the mails' 3.
        assertEquals(3, adapter.getItemCount());
        assertEquals(List.of(false), heard);
        assertEquals(List.of("changed"), events);

        // Turning appending back on restores the pending row and tells the listener true.
        adapter.setKeepOnAppending(true);
        assertEquals(4, adapter.getItemCount());
        assertEquals(List.of(false, true), heard);
    }

    @Test
    public void theWrappedAdapterCreatesTheRowsOfItsOwnViewType() {
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The wrapper's shifted type 8 reaches the wrapped adapter as its own 7.
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        assertEquals(List.of(WRAPPED_TYPE), mails.createdTypes);
        // Type 0 makes a PendingHolder in the wrapper itself, and the wrapped adapter is not
        // asked.
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(3)) instanceof EndlessAdapter.PendingHolder);
        assertEquals(List.of(WRAPPED_TYPE), mails.createdTypes);
    }

    @Test
    public void changesOfTheWrappedAdapterReachTheWrappersObserversAtTheSamePositions() {
        // Each count change comes before its notification, matching the data the wrapper reads.
        mails.count = 5;
        mails.notifyItemRangeInserted(1, 2);
        mails.count = 4;
        mails.notifyItemRemoved(0);
        mails.notifyItemMoved(0, 3);
        mails.notifyItemChanged(2, "read");
        mails.notifyDataSetChanged();

        // Positions arrive unshifted because the mails come first in the wrapper, the "read"
        // payload passes through, and notifyDataSetChanged arrives as a plain onChanged; 4 mails
        // plus the pending row then make 5, with the pending row at 4.
        assertEquals(List.of("inserted 1+2", "removed 0+1", "moved 0>3+1", "changed 2+1 read", "changed"), events);
        assertEquals(5, adapter.getItemCount());
        assertEquals(Long.MIN_VALUE, adapter.getItemId(4));
    }
}
