/*
 * Shows and hides groups of views by building animators from registered primary and secondary
 * actions and playing them together in one set. Each request to setShown is remembered as pending.
 * It is animated only once the anchor view has a height and the requested states differ from the
 * current ones. applyOnNextDraw replays the pending states with zero duration just before the next
 * draw, so states requested before layout still take effect. The nested scroll listener adds up
 * scroll deltas per direction and asks a delegate to hide or show once they pass the touch slop.
 * The rule-based delegate forces the views shown while any rule fails. Subclasses decide which
 * action groups are used and report the toolbar height.
 */
package ru.pelraro.uikit.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ToolBarAnimator {

    /**
     * Actions return this shared instance to add nothing; animateTransition checks by reference
     * and leaves it out of the set.
     */
    public static final Animator EMPTY_ANIMATOR = new ObjectAnimator();
    private final View anchorView;
    private final int duration;
    private Set<ViewAction> primaryActions = new HashSet<>();
    private Set<ViewAction> secondaryActions = new HashSet<>();
    private AnimatorSet animatorSet;
    /**
     * Both groups are assumed shown at start, so a first setShown(true, true) animates nothing.
     */
    private boolean primaryVisible = true;
    private boolean secondaryVisible = true;

    /**
     * Last requested states, kept when the views are not ready or nothing changed, so
     * applyOnNextDraw can apply them later.
     */
    private boolean pendingPrimaryVisible = primaryVisible;
    private boolean pendingSecondaryVisible = secondaryVisible;

    protected ToolBarAnimator(View anchorView, int duration) {
        this.anchorView = anchorView;
        this.duration = duration;
    }

    /**
     * Stops a running set so a new transition does not compete with it over the same view
     * properties.
     */
    protected void cancelAnimatorSet() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Apply the last requested visibility states without animation on the next draw pass.
     */
    public void applyOnNextDraw() {
        // The listener goes on the root view's observer, so it fires on the next draw of the whole
        // window.
        final View rootView = anchorView.getRootView();
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself first so the replay runs only once per call.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                // immediate=true forces a rebuild with zero duration even when the states already
                // match the committed ones.
                animateTransition(pendingPrimaryVisible, pendingSecondaryVisible, true);
                return true;
            }
        });
    }

    /**
     * Add visual transformation.
     *
     * @param action primary visual transformation
     */
    public final void addPrimaryAction(ViewAction action) {
        primaryActions.add(action);
    }

    /**
     * Add visual transformation.
     *
     * @param action secondary visual transformation
     */
    public final void addSecondaryAction(ViewAction action) {
        secondaryActions.add(action);
    }

    /**
     * Remove visual transformation.
     *
     * @param action primary or secondary visual transformation
     */
    public final void removeAction(ViewAction action) {
        primaryActions.remove(action);
        secondaryActions.remove(action);
    }

    /**
     * Set the visibility states to animate to.
     * <br><br>
     * Animations are played only when a state changes and the views are ready;
     * the requested states are remembered in any case.
     *
     * @param primaryShown   true to show, false to hide the primary views
     * @param secondaryShown true to show, false to hide the secondary views
     */
    public void setShown(boolean primaryShown, boolean secondaryShown) {
        animateTransition(primaryShown, secondaryShown, false);
    }

    private void animateTransition(boolean primaryShown, boolean secondaryShown, boolean immediate) {
        // True when at least one group's requested state differs from its committed state.
        boolean doAnimate = primaryVisible != primaryShown || secondaryVisible != secondaryShown;

        // If the views are not ready, or nothing changed and this is no forced replay, only the
        // request is stored. For example, with both groups visible, setShown(true, true) just
        // stores true, true.
        if (!isReady() || (!doAnimate && !immediate)) {
            pendingPrimaryVisible = primaryShown;
            pendingSecondaryVisible = secondaryShown;
            return;
        }

        // States are committed before the animators are built, so the getters report the target
        // while the animation runs.
        primaryVisible = primaryShown;
        secondaryVisible = secondaryShown;

        cancelAnimatorSet();

        animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        // Immediate replays use 0 ms so the views jump straight to their end positions.
        int duration = immediate ? 0 : this.duration;

        if (usesPrimaryActions()) {
            for (ViewAction viewAction : primaryActions) {
                Animator animator;
                if (primaryVisible) {
                    animator = viewAction.createShowAnimator(duration);
                } else {
                    animator = viewAction.createHideAnimator(duration);
                }
                if (animator != EMPTY_ANIMATOR) {
                    animators.add(animator);
                }
            }
        }

        if (usesSecondaryActions()) {
            for (ViewAction viewAction : secondaryActions) {
                Animator animator;
                if (secondaryVisible) {
                    animator = viewAction.createShowAnimator(duration);
                } else {
                    animator = viewAction.createHideAnimator(duration);
                }
                if (animator != EMPTY_ANIMATOR) {
                    animators.add(animator);
                }
            }
        }

        // With no real animators the new set is left unstarted.
        if (animators.size() > 0) {
            animatorSet.playTogether(animators.toArray(new Animator[animators.size()]));
            animatorSet.start();
        }
        // Pending is synced to the committed states, so a later applyOnNextDraw reapplies what is
        // now shown.
        pendingPrimaryVisible = primaryVisible;
        pendingSecondaryVisible = secondaryVisible;
    }

    public boolean isPrimaryVisible() {
        return primaryVisible;
    }

    public boolean isSecondaryVisible() {
        return secondaryVisible;
    }

    protected abstract boolean usesPrimaryActions();

    protected abstract boolean usesSecondaryActions();

    public interface ViewAction {
        @NotNull
        Animator createShowAnimator(int duration);

        @NotNull
        Animator createHideAnimator(int duration);
    }

    /**
     * Keeps speed constant rather than time. travelY / baseDurationMs is a speed in pixels per ms,
     * and the duration is the remaining distance divided by it. Example: travel 200 and base 300
     * give about 0.667 px/ms, so moving from y=-50 to 0 takes 75 ms.
     */
    public static ObjectAnimator createSlideAnimator(View view, float newY, float travelY, float baseDurationMs) {
        float currentY = view.getY();
        float duration = travelY / baseDurationMs;
        int finalDuration = (int) (Math.abs(newY - currentY) / duration);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y", currentY, newY);
        animator.setDuration(finalDuration);
        return animator;
    }

    /**
     * Like createSlideAnimator, but moves the view's translationY, for views positioned by
     * translation (0 is their place in the layout).
     */
    public static ObjectAnimator createAnimator(View view, float newTranslationY, float travelY, float baseDurationMs) {
        // Same speed rule as createSlideAnimator, applied to translationY.
        float currentTranslationY = view.getTranslationY();
        float speed = travelY / baseDurationMs;
        int finalDuration = (int) (Math.abs(newTranslationY - currentTranslationY) / speed);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", currentTranslationY, newTranslationY);
        animator.setDuration(finalDuration);
        return animator;
    }

    /**
     * A zero height means the anchor has not been laid out yet.
     */
    protected boolean isReady() {
        return anchorView.getHeight() != 0;
    }

    /**
     * Подсчет высоты тулбара
     */
    public abstract int getToolbarHeight();

    /**
     * Turns raw scroll deltas into hide or show requests, with touch slop as a dead zone.
     */
    public static class InnerScrollListener {

        private final InnerScrollListenerDelegate delegate;

        private final int touchSlop;

        /**
         * Signed sum of deltas since the last change of direction.
         */
        private int accumulatedScroll = 0;

        public InnerScrollListener(Context context, InnerScrollListenerDelegate delegate) {
            this.delegate = delegate;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public void onScroll(int scrollAmount) {
            // While any rule fails, the views are kept shown and the delta is not counted.
            if (!this.delegate.allRulesPass()) {
                this.delegate.setVisible(true);
                return;
            }

            // A change of direction restarts the sum from the new delta. Example with slop 8: +5
            // and +5 sum to 10 and hide. Then -3 restarts at -3 with no change, and -6 reaches -9
            // and shows.
            if (isReversingDirection(scrollAmount)) {
                accumulatedScroll = scrollAmount;
            } else {
                accumulatedScroll += scrollAmount;
            }

            // Once the sum is outside ±touchSlop, setVisible is called again on every further
            // delta in the same direction.
            if (accumulatedScroll > this.touchSlop) {
                this.delegate.setVisible(false);
            } else if (accumulatedScroll < -this.touchSlop) {
                this.delegate.setVisible(true);
            }
        }

        /**
         * A zero on either side does not count as a reversal, so a zero delta simply adds nothing.
         */
        private boolean isReversingDirection(int scrollAmount) {
            return (accumulatedScroll > 0 && scrollAmount < 0) ||
                    (accumulatedScroll < 0 && scrollAmount > 0);
        }
    }

    public interface InnerScrollListenerDelegate {
        void addRule(ShowRule rule);

        void removeRule(ShowRule rule);

        void setVisible(boolean show);

        boolean allRulesPass();
    }

    /**
     * Keeps the rule set and its check; subclasses supply setVisible.
     */
    public abstract static class InnerScrollListenerDelegateImpl implements InnerScrollListenerDelegate {
        private Set<ShowRule> rules = new HashSet<>();

        @Override
        public void addRule(ShowRule rule) {
            this.rules.add(rule);
        }

        @Override
        public void removeRule(ShowRule rule) {
            this.rules.remove(rule);
        }

        protected Set<ShowRule> getRules() {
            return rules;
        }

        @Override
        public boolean allRulesPass() {
            for (ShowRule rule : getRules()) {
                if (!rule.isSatisfied()) {
                    return false;
                }
            }
            return true;
        }
    }

    public interface ShowRule {
        boolean isSatisfied();
    }

}
