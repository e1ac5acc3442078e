package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A window onto a picture taller than itself: the view is setParallaxHeight high and, as the list
 * scrolls it from the bottom of the screen to the top, its child slides from showing its top part
 * to showing its bottom part.
 */
public class ParallaxView extends FrameLayout {

    private final Rect visibleRect = new Rect();
    private final int[] location = new int[2];
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateParallax();
            return true;
        }
    };
    private int parallaxHeight;

    public ParallaxView(Context context) {
        this(context, null);
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height of the window; 0 gives the view the height of its content.
     */
    public void setParallaxHeight(int parallaxHeight) {
        if (this.parallaxHeight != parallaxHeight) {
            this.parallaxHeight = parallaxHeight;
            requestLayout();
        }
    }

    public int getParallaxHeight() {
        return parallaxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (parallaxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children keep their own height, which may be taller than the window.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, parallaxHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    private void updateParallax() {
        View root = getRootView();
        if (root == null || getHeight() == 0) {
            return;
        }
        root.getWindowVisibleDisplayFrame(visibleRect);
        getLocationInWindow(location);
        int screenTop = visibleRect.top;
        int range = visibleRect.height() - getHeight();
        // 0 with the view at the bottom of the screen, 1 with it at the top.
        float progress = range <= 0 ? 0 : 1f - (location[1] - screenTop) / (float) range;
        progress = Math.max(0f, Math.min(1f, progress));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int overflow = child.getMeasuredHeight() - getHeight();
            float translation = overflow > 0 ? -overflow * progress : 0;
            if (child.getTranslationY() != translation) {
                child.setTranslationY(translation);
            }
        }
    }
}
