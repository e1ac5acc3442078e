/*
 * Shows one dot per pager page as items of a RecyclerView whose adapter holds only a count and a
 * selected index. bindPager copies both from the pager once. After that, only onPageSelected moves
 * the selection, and it reaches this view only if the view is also added as the pager's page
 * change listener. A change of selection rebinds just the old and the new dot.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.my.mail.R;

/**
 * The dots under the tutorial pages, one per page; the dot of the current page is filled. It
 * follows the pager it is bound to through the page change callbacks.
 */
public class TutorialIndicatorView extends RecyclerView implements ViewPager.OnPageChangeListener {

    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_MARGIN_DP = 4;

    private final DotsAdapter dotsAdapter = new DotsAdapter();

    public TutorialIndicatorView(Context context) {
        this(context, null);
    }

    public TutorialIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No overscroll glow at the ends of the row of dots.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(dotsAdapter);
    }

    /**
     * Takes the number of dots and the selected one from the pager.
     */
    public void bindPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gives no dots. The count is set before the selection so that
        // setSelected checks indexes against the new count.
        dotsAdapter.setCount(adapter == null ? 0 : adapter.getCount());
        dotsAdapter.setSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        dotsAdapter.setSelected(position);
        smoothScrollToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static class DotsAdapter extends Adapter<DotHolder> {

        private int count;
        private int selected;

        /**
         * Rebinds every dot, since any number of them may have appeared or gone.
         */
        void setCount(int count) {
            this.count = count;
            notifyDataSetChanged();
        }

        void setSelected(int selected) {
            int old = this.selected;
            this.selected = selected;
            // Both indexes are checked against count before notifying, because the old selection
            // may lie beyond a count that shrank: with count now 3 and old selection 4, only the
            // new dot is rebound.
            if (old < count) {
                notifyItemChanged(old);
            }
            if (selected < count) {
                notifyItemChanged(selected);
            }
        }

        @NonNull
        @Override
        public DotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            // At density 2 a dot is 16 px with 8 px margins on every side, so each dot takes 32 px
            // of the row.
            int size = Math.round(DOT_SIZE_DP * density);
            int margin = Math.round(DOT_MARGIN_DP * density);
            View dot = new View(parent.getContext());
            MarginLayoutParams params = new MarginLayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            // Wrapped in RecyclerView's own LayoutParams, copied from the margin params so the
            // margins are kept.
            dot.setLayoutParams(new LayoutParams(params));
            return new DotHolder(dot);
        }

        @Override
        public void onBindViewHolder(@NonNull DotHolder holder, int position) {
            // Only the dot at the selected index is drawn filled.
            holder.bind(position == selected);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    private static class DotHolder extends ViewHolder {

        /**
         * Each holder owns one drawable, set once as the background; bind only recolours it, so
         * binding creates no drawables.
         */
        private final GradientDrawable dot = new GradientDrawable();

        DotHolder(View itemView) {
            super(itemView);
            dot.setShape(GradientDrawable.OVAL);
            itemView.setBackground(dot);
        }

        void bind(boolean selected) {
            Context context = itemView.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            int color = ContextCompat.getColor(context, R.color.color_text_inverse);
            // Selected: filled in the inverse text colour with no ring. Unselected: transparent
            // fill with a one-dp ring in the same colour, rounded to whole pixels, which gives 3
            // px at density 2.75.
            if (selected) {
                dot.setColor(color);
                dot.setStroke(0, color);
            } else {
                dot.setColor(ContextCompat.getColor(context, android.R.color.transparent));
                dot.setStroke(Math.round(density), color);
            }
        }
    }
}
