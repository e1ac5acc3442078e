/*
 * Keeps detached views in one list in insertion order. put detaches a view and appends it,
 * evicting the first and oldest entry when the list is full. get scans from the oldest entry for
 * the first view whose tag name matches and removes it from the list. Both methods are
 * synchronized on the pool, so they can be called from any thread holding a view.
 */
package ru.pelraro.uikit.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pool of views of several kinds, each kind keyed by a name taken from the view's tag. A view
 * put back is detached from its parent; when the pool is full the oldest view is dropped.
 */
public class MixedViewsPool {

    /**
     * A view tag that names the kind of the view; a tag of another type is keyed by its string
     * form.
     */
    public interface Tag {
        String getTagName();
    }

    /**
     * Upper bound on the views held. For example, with 3 and a fourth put, the view put first is
     * dropped.
     */
    private final int maxSize;
    private final List<View> views = new ArrayList<>();

    public MixedViewsPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Takes a pooled view of the named kind out of the pool; null when there is none.
     */
    public synchronized View get(String tagName) {
        Iterator<View> iterator = views.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            if (tagName.equals(getTagName(view))) {
                iterator.remove();
                return view;
            }
        }
        return null;
    }

    public synchronized void put(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A view already in the pool is not added twice, though the step above has still detached
        // it.
        if (views.contains(view)) {
            return;
        }
        if (views.size() >= maxSize) {
            views.remove(0);
        }
        views.add(view);
    }

    private static String getTagName(View view) {
        Object tag = view.getTag();
        if (tag instanceof Tag) {
            return ((Tag) tag).getTagName();
        }
        // String.valueOf gives "null" for a view without a tag, so all untagged views share that
        // key.
        return String.valueOf(tag);
    }
}
