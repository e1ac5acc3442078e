/*
 * Slides a view out of sight and back by its own height, upward or downward. The direction comes
 * from an XML attribute. hide and show go through StateMachine, which tracks four states and
 * drives ToolBarAppearanceAnimator. While an animation runs, the state machine keeps one pending
 * request and applies it when the animator's end callback reaches it. updateAnimation snaps the
 * view to the resting state the machine is in. Extra listeners added through addListener get the
 * same end callbacks.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.mailapp.R;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolBarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarConfiguration;
import ru.pelraro.uikit.animation.ToolBarAnimator;

public class HiddenViewDelegate {

    private final View view;
    private final ToolBarAppearanceAnimator appearanceAnimator = new ToolBarAppearanceAnimator();
    /**
     * Field initializers run in declaration order, so the animator exists before the state machine
     * registers itself on it as a listener.
     */
    private final StateMachine stateMachine = new StateMachine(appearanceAnimator);
    private final Context context;
    private HideDirection hideDirection = HideDirection.DOWN;

    HiddenViewDelegate(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    void addListener(ToolBarAnimatorListener listener) {
        appearanceAnimator.addListener(listener);
    }

    void readAttributes(@Nullable AttributeSet attributeSet, int defStyleAttr) {
        if (attributeSet != null) {
            TypedArray attributes = context.getTheme()
                    .obtainStyledAttributes(attributeSet, R.styleable.HiddenView, defStyleAttr, 0);
            // When an attribute set is given but the attribute is missing, getInt falls back to 0,
            // which is UP; the DOWN default holds only when attributeSet is null. An out-of-range
            // value throws in fromOrdinal.
            hideDirection = HideDirection.fromOrdinal(attributes.getInt(0, 0));
            attributes.recycle();
        }
    }


    public void hide() {
        stateMachine.animateHide();
    }

    public void show() {
        stateMachine.animateShow();
    }

    /**
     * Acts only in the HIDDEN and SHOWN states; during HIDING or SHOWING the running animation is
     * left alone.
     */
    protected void updateAnimation() {
        StateMachine.State state = stateMachine.getState();
        if (state == StateMachine.State.HIDDEN) {
            appearanceAnimator.hideImmediately();
        } else if (state == StateMachine.State.SHOWN) {
            appearanceAnimator.showImmediately();
        }
    }

    protected interface ToolBarAnimatorListener {
        void onShowEnd();

        void onHideEnd();
    }

    public interface PositionableAndHiddenView {
        void setup(ToolBarAnimator animator, boolean addCancelButton,
                          boolean addRightDivider,
                          boolean addNavButton,
                          @Nullable ToolbarConfiguration configuration);

        void setConfiguration(ToolbarConfiguration configuration);

        void setAnimator(ToolBarAnimator animator);

        void show();


        void hide();

        void setActionsCallback(MassOperationsToolBar.ActionsCallback callback);

        void setExtraDataSupplier(@Nullable MassOperationsToolBarConfigurator.ExtraDataSupplier extraDataSupplier);

        }

    private class ToolBarAppearanceAnimator {
        private final Runnable showEndAction = new Runnable() {
            @Override
            public void run() {
                notifyShown();
            }
        };
        /**
         * The view becomes INVISIBLE only after the slide finishes, so it stays visible while
         * moving out.
         */
        private final Runnable hideEndAction = new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                notifyHidden();
            }
        };
        /**
         * A set, so adding the same listener twice has no effect, and the order of notification is
         * not defined.
         */
        private final Set<ToolBarAnimatorListener> listeners = new HashSet<>();
        @Nullable
        private ViewPropertyAnimator currentAnimation;

        void addListener(@NonNull ToolBarAnimatorListener listener) {
            listeners.add(listener);
        }

        /**
         * Snaps to the hidden offset first, so each show slides in the full height from the edge,
         * over 250 ms.
         */
        void animateShow() {
            hideImmediately();
            view.setVisibility(View.VISIBLE);
            currentAnimation = view.animate()
                    .translationY(0f)
                    .withEndAction(showEndAction)
                    .setDuration(250);
            currentAnimation.start();
        }

        void showImmediately() {
            cancelAnimation();
            view.setVisibility(View.VISIBLE);
            view.setTranslationY(0f);
        }

        /**
         * Snaps to translation 0 first, so the relative translationYBy always ends at exactly one
         * view height. For a height of 100 the view ends at 100 for DOWN and -100 for UP.
         */
        void animateHide() {
            showImmediately();
            view.setVisibility(View.VISIBLE);
            currentAnimation = view.animate()
                    .translationYBy(hideDirection.getHideDy(view))
                    .withEndAction(hideEndAction)
                    .setDuration(250);
            currentAnimation.start();
        }

        /**
         * Uses the current view height. Before the first layout getHeight is 0, so the view is
         * made invisible but not moved.
         */
        void hideImmediately() {
            cancelAnimation();
            view.setVisibility(View.INVISIBLE);
            float hideDy = hideDirection.getHideDy(view);
            view.setTranslationY(hideDy);
        }

        /**
         * A cancelled ViewPropertyAnimator does not run its withEndAction, so snapping through
         * this path never notifies the listeners.
         */
        private void cancelAnimation() {
            if (currentAnimation != null) {
                currentAnimation.cancel();
            }
        }

        private void notifyShown() {
            for (ToolBarAnimatorListener listener : listeners) {
                listener.onShowEnd();
            }
        }

        private void notifyHidden() {
            for (ToolBarAnimatorListener listener : listeners) {
                listener.onHideEnd();
            }
        }
    }

    protected static class StateMachine implements ToolBarAnimatorListener {
        private final ToolBarAppearanceAnimator animator;
        /**
         * Starts HIDDEN. pendingState holds at most one queued request, and any new request
         * replaces it.
         */
        private State state = State.HIDDEN;
        @Nullable
        private State pendingState = null;

        StateMachine(@NonNull ToolBarAppearanceAnimator animator) {
            this.animator = animator;
            this.animator.addListener(this);
        }

        void show() {
            if (state == State.HIDDEN) {
                animator.showImmediately();
                state = State.SHOWN;
            } else if (state == State.HIDING) {
                pendingState = State.SHOWN;
            } else {
                pendingState = null;
            }
        }

        void hide() {
            if (state == State.SHOWN) {
                animator.hideImmediately();
                state = State.HIDDEN;
            } else if (state == State.SHOWING) {
                pendingState = State.HIDDEN;
            } else {
                pendingState = null;
            }
        }


        /**
         * From HIDDEN the slide starts. During HIDING the show is queued for onHideEnd. From SHOWN
         * or SHOWING any queued request is dropped, so a hide queued during SHOWING is cancelled
         * by a later show.
         */
        void animateShow() {
            if (state == State.HIDDEN) {
                state = State.SHOWING;
                animator.animateShow();
            } else if (state == State.HIDING) {
                pendingState = State.SHOWING;
            } else {
                pendingState = null;
            }
        }

        /**
         * Mirrors animateShow. For example, animateHide during SHOWING queues HIDING; onShowEnd
         * then sets SHOWN and starts the hide.
         */
        void animateHide() {
            if (state == State.SHOWN) {
                state = State.HIDING;
                animator.animateHide();
            } else if (state == State.SHOWING) {
                pendingState = State.HIDING;
            } else {
                pendingState = null;
            }
        }

        @Override
        public void onShowEnd() {
            // The state is updated before the pending request runs, because hide and animateHide
            // act only from SHOWN. The pending request is cleared after, so a request queued
            // during that call is dropped too.
            state = State.SHOWN;
            if (pendingState == State.HIDDEN) {
                hide();
            } else if (pendingState == State.HIDING) {
                animateHide();
            }
            pendingState = null;
        }

        @Override
        public void onHideEnd() {
            // Sets HIDDEN first so show or animateShow can run from it, then clears the pending
            // request.
            state = State.HIDDEN;
            if (pendingState == State.SHOWN) {
                show();
            } else if (pendingState == State.SHOWING) {
                animateShow();
            }
            pendingState = null;
        }

        State getState() {
            return state;
        }

        enum State {
            HIDDEN,
            HIDING,
            SHOWN,
            SHOWING
        }
    }

    public enum HideDirection {
        UP {
            @Override
            float getHideDy(@NonNull View view) {
                return -view.getHeight();
            }
        },
        DOWN {
            @Override
            float getHideDy(@NonNull View view) {
                return view.getHeight();
            }
        };

        /**
         * Relies on the declaration order: 0 is UP and 1 is DOWN.
         */
        static HideDirection fromOrdinal(int ordinal) {
            return HideDirection.values()[ordinal];
        }

        abstract float getHideDy(@NonNull View view);
    }
}
