/*
 * A horizontal scroll view with a single LinearLayout strip holding one view per adapter item.
 * populateTabs rebuilds all tab views whenever the adapter or tab layout changes; the PageAdapter
 * keeps the selected position and, through a back-reference set by setAdapter, calls
 * onSelectionChanged, which marks the selected tab, scrolls it to the middle and redraws. The
 * strip draws dividers and the selection line itself, asking the colorizer for colours through the
 * outer class.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * A horizontally scrolling row of tabs with a line under the selected one, and dividers between
 * tabs where the colorizer gives them a colour. The tabs come from a PageAdapter, which also keeps
 * which tab is selected; a click on a tab goes to the click listener with the tab's item.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Both sizes are in dp and are multiplied by the strip's density when drawn.
     */
    private static final int INDICATOR_HEIGHT_DP = 2;
    private static final int DIVIDER_WIDTH_DP = 1;

    /**
     * The scroll view's only child; all tabs live in it.
     */
    private final TabStrip tabStrip;
    /**
     * 0 means no custom layout, so each tab is a plain centred TextView.
     */
    @LayoutRes
    private int tabLayoutRes;
    @IdRes
    private int tabTextViewId;
    @Nullable
    private TabColorizer colorizer;
    @Nullable
    private PageAdapter adapter;
    @Nullable
    private OnTabClickListener tabClickListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Together with the tabs' weight of 1, fill-viewport makes few tabs share the whole width
        // instead of bunching at the left.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout of a tab and the id of the text view in it that shows the title.
     */
    public void setCustomTabView(@LayoutRes int layoutRes, @IdRes int textViewId) {
        tabLayoutRes = layoutRes;
        tabTextViewId = textViewId;
        // Rebuilds the tabs, so it may be called before or after setAdapter.
        populateTabs();
    }

    public void setCustomTabColorizer(@Nullable TabColorizer colorizer) {
        this.colorizer = colorizer;
        // The strip draws the colours, so it is the one redrawn.
        tabStrip.invalidate();
    }

    public void setAdapter(@Nullable PageAdapter adapter) {
        // The old adapter is unlinked, so its later selection changes no longer touch this layout.
        if (this.adapter != null) {
            this.adapter.layout = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            // The link is a single field, so an adapter given to a second layout only notifies the
            // last one.
            adapter.layout = this;
        }
        populateTabs();
    }

    public void setOnTabClickListener(@Nullable OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    private void populateTabs() {
        // The adapter's count is read only here, so a changed count shows only after setAdapter or
        // setCustomTabView is called again.
        tabStrip.removeAllViews();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabLayoutRes != 0) {
                tabView = inflater.inflate(tabLayoutRes, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                tabView = titleView;
            }
            adapter.bindTitle(titleView, i);
            // Copied into a final local so each click handler keeps its own tab's index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the selection on the new tab views, which start unselected.
        onSelectionChanged();
    }

    private void onTabClick(int position) {
        if (adapter == null) {
            return;
        }
        // With a listener, the click only reports the item, and the selection changes only if the
        // listener sets it; without one, the click selects the tab.
        if (tabClickListener != null) {
            tabClickListener.onTabClick(adapter.getItem(position));
        } else {
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * Marks the selected tab, moves the line under it and scrolls it into view.
     */
    void onSelectionChanged() {
        // With no adapter, -1 selects no tab.
        int selected = adapter == null ? -1 : adapter.getSelectedPosition();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == selected);
        }
        tabStrip.invalidate();
        // An out-of-range position, e.g. left over after the adapter shrank, gets no scroll.
        if (selected >= 0 && selected < tabStrip.getChildCount()) {
            final View tab = tabStrip.getChildAt(selected);
            // Posted so it runs after layout; freshly added tabs have no position or width until
            // then.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: view width 1000, tab left 1200 and width 200 give 1200 -
                    // 400 = 800. Negative targets for tabs near the start become 0.
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
    }

    private int getIndicatorColor(int position) {
        int color = colorizer == null ? 0 : colorizer.getIndicatorColor(position);
        // A colorizer answer of 0 falls back to the default line colour.
        return color != 0 ? color : ContextCompat.getColor(getContext(), R.color.contrast_primary);
    }

    private int getDividerColor(int position) {
        // 0 means no divider is drawn.
        return colorizer == null ? 0 : colorizer.getDividerColor(position);
    }

    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final float density;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // Without this a LinearLayout with no background skips onDraw, and no line or dividers
            // would appear.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            // Dividers stand between tabs, a third of the height from top and bottom.
            for (int i = 0; i < getChildCount() - 1; i++) {
                int color = getDividerColor(i);
                if (color != 0) {
                    View tab = getChildAt(i);
                    paint.setColor(color);
                    // Drawn from the tab's right edge, over the start of the next tab.
                    canvas.drawRect(tab.getRight(), height / 3f, tab.getRight() + DIVIDER_WIDTH_DP * density,
                            height * 2 / 3f, paint);
                }
            }
            // The selection is read again at draw time, so the line always follows the adapter's
            // current position.
            int selected = adapter == null ? -1 : adapter.getSelectedPosition();
            if (selected >= 0 && selected < getChildCount()) {
                View tab = getChildAt(selected);
                paint.setColor(getIndicatorColor(selected));
                // The line spans the tab's full width along the bottom edge.
                canvas.drawRect(tab.getLeft(), height - INDICATOR_HEIGHT_DP * density, tab.getRight(), height, paint);
            }
        }
    }

    /**
     * The tabs' items and titles, and which tab is selected.
     */
    public abstract static class PageAdapter {

        @Nullable
        private SlidingTabLayout layout;
        /**
         * Starts at 0, so the first tab is selected until told otherwise; it is not checked
         * against the count.
         */
        private int selectedPosition;

        public abstract int getCount();

        public abstract Object getItem(int position);

        public abstract void bindTitle(TextView view, int position);

        /**
         * Notifies on every call, even for the same position, which redraws and scrolls again.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            if (layout != null) {
                layout.onSelectionChanged();
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }

    /**
     * Colours of a tab: getIndicatorColor(position) the line under it when selected,
     * getDividerColor(position) the divider after it. 0 gives the default line colour and no divider.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Called with the item of the clicked tab.
     */
    public interface OnTabClickListener {
        void onTabClick(Object item);
    }
}
