/*
 * Reads the pointer id and coordinates for a pointer index of a MotionEvent through a swappable
 * implementation. The static methods forward to IMPL, which is fixed to the per-index
 * implementation, so the index selects which pointer is read.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.MotionEvent;

public class MotionEventCompat {

    interface MotionEventVersionImpl {
        int getPointerId(MotionEvent event, int index);

        float getX(MotionEvent event, int index);

        float getY(MotionEvent event, int index);
    }

    /**
     * Single-pointer variant: it ignores the index for coordinates and reports id 0 for index 0
     * and -1 for any other index.
     */
    static class BaseMotionEventVersionImpl implements MotionEventVersionImpl {
        @Override
        public float getX(MotionEvent event, int index) {
            return event.getX();
        }

        @Override
        public float getY(MotionEvent event, int index) {
            return event.getY();
        }

        @Override
        public int getPointerId(MotionEvent event, int index) {
            return index == 0 ? 0 : -1;
        }
    }

    static class EclairMotionEventVersionImpl implements MotionEventVersionImpl {

        @Override
        public int getPointerId(MotionEvent event, int index) {
            return event.getPointerId(index);
        }

        @Override
        public float getX(MotionEvent event, int index) {
            return event.getX(index);
        }

        @Override
        public float getY(MotionEvent event, int index) {
            return event.getY(index);
        }
    }

    /**
     * Always the per-index implementation, so an index outside the event's pointer count goes
     * straight to MotionEvent.
     */
    static final MotionEventVersionImpl IMPL = new MotionEventCompat.EclairMotionEventVersionImpl();

    public static int getPointerId(MotionEvent event, int index) {
        return IMPL.getPointerId(event, index);
    }

    public static float getX(MotionEvent event, int index) {
        return IMPL.getX(event, index);
    }

    public static float getY(MotionEvent event, int index) {
        return IMPL.getY(event, index);
    }
}
