/*
 * Slides one toolbar view between y=0 and y=-height as its primary action, adding no secondary
 * actions of its own. Transitions wait until both the anchor and the toolbar have a height. A
 * nested RecyclerView listener forwards vertical scroll to the shared scroll logic.
 */
package ru.pelraro.uikit.animation;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class ToolBarAnimatorImpl extends ToolBarAnimator {

    private final View toolbarView;

    protected ToolBarAnimatorImpl(View anchorView, View toolbarView, int duration) {
        super(anchorView, duration);
        this.toolbarView = toolbarView;
        // Registered in the constructor, so subclasses get the slide action too;
        // usesPrimaryActions decides whether it runs.
        addPrimaryAction(new ToolbarLayoutAction());
    }

    public static ToolBarAnimator create(View anchorView, View toolbarView, int duration) {
        return new ToolBarAnimatorImpl(anchorView, toolbarView, duration);
    }

    @Override
    protected boolean isReady() {
        // The hidden position and travel come from the toolbar height. At height 0 the travel
        // would be 0 and the speed division would break down.
        return super.isReady() && toolbarView.getHeight() != 0;
    }

    @Override
    public int getToolbarHeight() {
        // Uses the measured height, not the laid-out height used for positioning and readiness.
        return toolbarView.getMeasuredHeight();
    }

    private class ToolbarLayoutAction implements ToolBarAnimator.ViewAction {
        @Override
        @NotNull
        public Animator createShowAnimator(int duration) {
            // Example: with height 56 and duration 200, travel is 56. Sliding from -56 to 0 takes
            // 200 ms, and from -28 it takes 100 ms.
            return createSlideAnimator(toolbarView, getShownY(), getTravel(), duration);
        }

        @Override
        @NotNull
        public Animator createHideAnimator(int duration) {
            return createSlideAnimator(toolbarView, getHiddenY(), getTravel(), duration);
        }

        private float getHiddenY() {
            // Places the toolbar's bottom edge at its parent's top, fully out of view.
            return -toolbarView.getHeight();
        }

        private float getTravel() {
            return getShownY() - getHiddenY();
        }

        private float getShownY() {
            return 0f;
        }
    }

    @Override
    protected boolean usesPrimaryActions() {
        return true;
    }

    @Override
    protected boolean usesSecondaryActions() {
        return true;
    }

    /**
     * OnScrollListener для RecyclerView, который передает вертикальную
     * прокрутку в InnerScrollListener.
     */
    public static class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

        private final ToolBarAnimator.InnerScrollListener innerListener;

        public RecyclerViewOnScrollListener(Context context, ToolBarAnimator.InnerScrollListenerDelegate delegate) {
            innerListener = new ToolBarAnimator.InnerScrollListener(context, delegate);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the vertical delta is forwarded; dx is ignored.
            innerListener.onScroll(dy);
        }

    }
}
