/*
 * Draws group header drawables and separators over a RecyclerView whose positions are grouped by
 * an id offset from the adapter interface, with negative offsets marking positions outside any
 * group. A position is a header when it is the first position with a non-negative offset, or when
 * its offset differs from the previous position's. getItemOffsets reserves separator height above
 * later headers. onDrawOver paints a sticky header for the top child and then inline headers for
 * the other children. Header drawables are cached per offset, so each group's drawable is
 * requested from the adapter once.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LetterDecoration extends RecyclerView.ItemDecoration {
    /**
     * Supplies group offsets, header and separator drawables and the item count; every header
     * decision goes through it.
     */
    private final LetterAdapter adapter;
    /**
     * Header drawables keyed by group offset; nothing here removes entries, so a drawable stored
     * for an offset is reused for the life of this decoration.
     */
    private final SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();

    public LetterDecoration(LetterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildPosition(view);
        // Position 0 gets no gap even when it starts a group. For example, offsets [0,0,1] give
        // only position 2 a top inset, equal to the separator's intrinsic height.
        if (pos > 0 && isHeaderPosition(pos)) {
            outRect.top = adapter.getSeparatorDrawable().getIntrinsicHeight();
        }
    }



    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Skipping an empty layout or adapter avoids reading child 0 when nothing is attached.
        if (parent.getChildCount() > 0 && adapter.getItemCount() > 0) {
            drawStickyHeader(c, parent);
            drawHeaders(c, parent);
        }

    }

    private void drawStickyHeader(Canvas c, RecyclerView parent) {
        View topChild = parent.getChildAt(0);
        int topChildPosition = parent.getChildPosition(topChild);
        // A negative offset means the top child belongs to no group, so no sticky header is drawn.
        if (adapter.getAdapterIdOffset(topChildPosition) < 0) {
            return;
        }
        Drawable header = getHeaderDrawable(parent, topChildPosition);
        // The header is right-aligned with the child. Clamping the top to 0 keeps the header on
        // screen while a child scrolled partly off the top has a negative top.
        int x = topChild.getRight() - header.getBounds().width();
        int y = Math.max(topChild.getTop(), 0) + header.getBounds().height();

        View firstChildBelowTop = findFirstChildBelowTop(parent);
        if(firstChildBelowTop != null) {
            int firstChildBelowTopPosition = parent.getChildPosition(firstChildBelowTop);
            // diffY is how far the next child's decorated top sits above the top child's height.
            // For example, a decorated top of 30 and a height of 80 give -50; if that child starts
            // a group, the sticky header is moved up 50 so the incoming header pushes it out.
            int diffY = parent.getLayoutManager().getDecoratedTop(firstChildBelowTop) - topChild.getHeight();
            if(firstChildBelowTopPosition > 0 && isHeaderPosition(firstChildBelowTopPosition) && diffY < 0) {
                y += diffY;
            }
        }

        drawAt(c, header, x, y);
    }

    private void drawHeaders(Canvas c, RecyclerView parent) {
        // draw headers
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildPosition(child);
            if (isHeaderPosition(position)) {
                Drawable header = getHeaderDrawable(parent, position);
                int headerX = child.getRight() - header.getBounds().width();
                int headerY = child.getTop() + header.getBounds().height();
                drawAt(c, header, headerX, headerY);
                // A separator is drawn only when the child index exceeds the pinned header count.
                // It spans from x 0 to the child's right edge and sits directly above the child,
                // in the gap reserved by getItemOffsets.
                if (i > adapter.getPinnedHeaderCount()) {
                    Drawable separator = adapter.getSeparatorDrawable();
                    separator.setBounds(0, 0, child.getRight(),
                            separator.getIntrinsicHeight());
                    drawAt(c, separator, 0, child.getTop() - separator.getIntrinsicHeight());
                }
            }
        }
    }

    private void drawAt(Canvas c, Drawable drawable, int x, int y) {
        // save and restore keep the translation from leaking into later draws on the same canvas.
        c.save();
        c.translate(x, y);
        drawable.draw(c);
        c.restore();
    }

    private View findFirstChildBelowTop(RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The decorated top includes the inset from getItemOffsets, so a child whose separator
            // gap is still on screen counts as below the top.
            if(parent.getLayoutManager().getDecoratedTop(child) > 0) {
                return child;
            }
        }
        return null;
    }

    public Drawable getHeaderDrawable(RecyclerView parent, int position) {
        // Keying by group offset makes all positions in one group share a single drawable.
        int adapterIdOffset = adapter.getAdapterIdOffset(position);
        Drawable drawable = drawableCache.get(adapterIdOffset);
        if (drawable != null) {
            return drawable;
        }

        drawable = adapter.getAdapterIndex(position);
        drawableCache.put(adapterIdOffset, drawable);


        return drawable;
    }

    private boolean isHeaderPosition(int pos) {
        // Checked first so the first grouped position counts as a header even at index 0.
        if (findFirstHeaderPosition() == pos) {
            return true;
        }
        if (adapter.getAdapterIdOffset(pos) < 0) {
            return false;
        }

        // The bounds check keeps pos and pos - 1 inside the adapter. For example, offsets
        // [-1,0,0,2] make positions 1 and 3 headers: 1 as the first grouped position, and 3
        // because 2 differs from 0.
        if(pos > 0 && pos < adapter.getItemCount()) {
            return adapter.getAdapterIdOffset(pos) != adapter.getAdapterIdOffset(pos - 1);
        }
        return false;
    }

    private int findFirstHeaderPosition() {
        // Returns -1 when the adapter is empty or every offset is negative, which matches no
        // position inside the adapter.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getAdapterIdOffset(i) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Contract the decoration reads. getAdapterIdOffset returns the group key, which is negative
     * for ungrouped positions, and getAdapterIndex returns the header drawable for a position.
     */
    public interface LetterAdapter {
        int getAdapterIdOffset(int headerPosition);
        int getPinnedHeaderCount();
        int getItemCount();
        Drawable getAdapterIndex(int position);
        Drawable getSeparatorDrawable();
    }

}
