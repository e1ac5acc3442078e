package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wraps a list of selectable items and adds quick selection: a long press on an item followed by
 * a drag marks every item the finger passes. The first item decides the direction: starting on an
 * unselected item selects, starting on a selected one deselects. Items passed and then left again
 * by dragging back get their old state back. Without a selectable set, touches pass through
 * unchanged.
 */
public class MultiSelectViewGroup extends FrameLayout {

    @Nullable
    private ViewGroupSelectable selectable;
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private final int touchSlop;
    private float downX;
    private float downY;
    private long downTime;
    private boolean selecting;
    private boolean selectMode;
    /**
     * The items changed by this gesture, in the order they were reached.
     */
    private final LinkedHashMap<Long, Boolean> changed = new LinkedHashMap<>();

    public MultiSelectViewGroup(Context context) {
        this(context, null);
    }

    public MultiSelectViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * null turns quick selection off.
     */
    public void setQuickSelectable(@Nullable ViewGroupSelectable selectable) {
        this.selectable = selectable;
        resetGesture();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (selectable == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetGesture();
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that starts after a long press without leaving the item starts selecting.
                if (!selecting && ev.getEventTime() - downTime >= longPressTimeout
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    long id = selectable.findItemId(downX, downY);
                    if (id != -1) {
                        startSelecting(id);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetGesture();
                break;
            default:
                break;
        }
        return selecting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selecting || selectable == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                long id = selectable.findItemId(event.getX(), event.getY());
                if (id != -1) {
                    apply(id);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetGesture();
                return true;
            default:
                return true;
        }
    }

    private void startSelecting(long id) {
        selecting = true;
        selectMode = !selectable.isSelected(id);
        getParent().requestDisallowInterceptTouchEvent(true);
        apply(id);
    }

    private void apply(long id) {
        if (changed.containsKey(id)) {
            // Dragging back over items reached later undoes them.
            List<Long> ids = new ArrayList<>(changed.keySet());
            for (int i = ids.size() - 1; i >= 0 && ids.get(i) != id; i--) {
                long laterId = ids.get(i);
                boolean wasSelected = changed.remove(laterId);
                setSelected(laterId, wasSelected);
            }
            return;
        }
        changed.put(id, selectable.isSelected(id));
        setSelected(id, selectMode);
    }

    private void setSelected(long id, boolean selected) {
        if (selectable.isSelected(id) != selected) {
            if (selected) {
                selectable.select(id);
            } else {
                selectable.deselect(id);
            }
        }
    }

    private void resetGesture() {
        selecting = false;
        changed.clear();
    }

    /**
     * The items quick selection works on, known by their ids.
     */
    public interface ViewGroupSelectable {

        /**
         * The id of the item under the point (in the MultiSelectViewGroup's coordinates), or -1.
         */
        long findItemId(float x, float y);

        void select(long viewId);

        void deselect(long viewId);

        boolean isSelected(long viewId);
    }

    /**
     * Finds items among the direct children of a view group lying over the whole
     * MultiSelectViewGroup; subclasses tell the id of an item's view.
     */
    public abstract static class SimpleViewGroupSelectable<T extends ViewGroup> implements ViewGroupSelectable {

        private final T viewGroup;

        public SimpleViewGroupSelectable(T viewGroup) {
            this.viewGroup = viewGroup;
        }

        public T getViewGroup() {
            return viewGroup;
        }

        @Override
        public long findItemId(float x, float y) {
            float localX = x - viewGroup.getLeft() + viewGroup.getScrollX();
            float localY = y - viewGroup.getTop() + viewGroup.getScrollY();
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE
                        && localX >= child.getLeft() + child.getTranslationX()
                        && localX < child.getRight() + child.getTranslationX()
                        && localY >= child.getTop() + child.getTranslationY()
                        && localY < child.getBottom() + child.getTranslationY()) {
                    return getItemId(child);
                }
            }
            return -1;
        }

        protected abstract long getItemId(View view);
    }
}
