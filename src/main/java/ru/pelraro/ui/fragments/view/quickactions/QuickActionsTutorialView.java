/*
 * Shows a swipe hint over a quick-action row and plays it once layout settles. While the hint is
 * not shown, each layout pass restarts a delayed start on the scheduler. When the delayed start
 * fires, startTutorial installs the click handler and builds an AnimatorSet that slides this view
 * left and pulses it and its arrow twice. On the last step it asks the parent QuickActionView to
 * run a chain of message scrolls. A click dismisses the hint through the presenter view and opens
 * the parent row. setDesignType must be called before the start fires, and cancelAnimation resets
 * everything so a later layout can schedule the hint again.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.my.mail.R;

import ru.pelraro.ui.fragments.tutorial.MailsTutorialPresenter;
import ru.pelraro.ui.fragments.tutorial.TutorialDesignType;
import ru.pelraro.util.UiTaskScheduler;
import ru.pelraro.utils.Locator;

public class QuickActionsTutorialView extends FrameLayout {

    private final Interpolator interpolator;
    /**
     * Full hint width in pixels from getDimensionPixelSize; buildAnimation slides the view left by
     * half of it.
     */
    private final int tutorialWidth;
    /**
     * Arrow nudge distance from getDimensionPixelOffset, so fractional pixels are truncated.
     */
    private final int smallTranslate;
    private final UiTaskScheduler scheduler;
    private final ImageView arrowView;
    private TutorialDesignType designType;
    /**
     * Set when the animation starts; while true, onLayout schedules nothing and canShow returns
     * false.
     */
    private boolean shown;
    @Nullable
    private MailsTutorialPresenter.View presenterView;
    @Nullable
    private AnimatorSet animatorSet;
    @Nullable
    private UiTaskScheduler.CancellationToken cancellationToken;

    public QuickActionsTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        interpolator = new FastOutSlowInInterpolator();
        // Inflates the hint's children into this view itself, which is what lets the arrow lookup
        // below find its target.
        LayoutInflater.from(context).inflate(R.layout.tutorial_quick_actions_layout, this, true);
        arrowView = (ImageView) findViewById(R.id.tutorial_arrow);
        scheduler = Locator.from(context).locate(UiTaskScheduler.class);
        tutorialWidth = getResources().getDimensionPixelSize(R.dimen.quick_action_tutorial_width);
        smallTranslate = getResources().getDimensionPixelOffset(R.dimen.quick_action_tutorial_small_translate);
    }

    public static QuickActionsTutorialView inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null);
    }

    /**
     * Inflated with attachToRoot false and then added explicitly, so the returned object is the
     * hint itself and not the container. When a container is given, its layout params apply.
     */
    public static QuickActionsTutorialView inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        final QuickActionsTutorialView view = (QuickActionsTutorialView) inflater.inflate(R.layout.tutorial_quick_actions_view, container, false);
        if (container != null) {
            container.addView(view);
        }
        return view;
    }

    public void setDesignType(TutorialDesignType designType) {
        // designType must not be null, since updateBackground reads it immediately.
        this.designType = designType;
        updateBackground();
    }

    public TutorialDesignType getDesignType() {
        return designType;
    }

    /**
     * Stops the running set, drops the pending start, removes click handling and the presenter
     * view, and clears shown, so the next layout pass schedules the hint again.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        cancelScheduled();
        setOnClickListener(null);
        setPresenterView(null);
        shown = false;
    }

    public boolean canShow() {
        return !shown;
    }

    public void setPresenterView(MailsTutorialPresenter.View presenterView) {
        this.presenterView = presenterView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout before the hint shows cancels the pending start and schedules a new one with
        // a delay of 600. The hint therefore starts only once that delay passes without a further
        // layout.
        if (!shown) {
            cancelScheduled();
            cancellationToken = scheduler.schedule(600L, showRunnable);
        }
    }

    protected void startTutorial() {
        // Fails fast because buildAnimation and both scroll builders read designType.
        if (designType == null) {
            throw new IllegalStateException("Design type not initialized");
        }
        setOnClickListener(clickListener);
        buildAnimation();
        playAnimation();
    }

    private void cancelScheduled() {
        if (cancellationToken != null) {
            cancellationToken.cancel();
            cancellationToken = null;
        }
    }

    private void updateBackground() {
        // Designs with a background get the circle drawable and a visible arrow. Without one, both
        // are removed and the arrow takes no space.
        if (!designType.isWithoutBackground()) {
            //noinspection deprecation
            setBackground(getResources().getDrawable(R.drawable.tutorial_quick_actions_circle));
            arrowView.setVisibility(View.VISIBLE);
        } else {
            setBackground(null);
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Timeline, with each start delay counted after the animator it follows. shiftLeft runs 0 to
     * 300 and moves this view by -halfWidth, so a 200 px width gives -100 px. After a 400 pause,
     * the arrow moves left while the view scales to 1.06 from 700 to 1000, and both return from
     * 1000 to 1300. The pair repeats from 1300 to 1600 and 1600 to 1900.
     */
    private void buildAnimation() {
        final float halfWidth = (float) tutorialWidth / 2F;
        PropertyValuesHolder forViewScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1F, 1.06F);
        PropertyValuesHolder forViewScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1F, 1.06F);
        PropertyValuesHolder forViewScaleXBack = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.06F, 1F);
        PropertyValuesHolder forViewScaleYBack = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.06F, 1F);

        ObjectAnimator shiftLeft = createTranslationAnimator(this, 0, 300, "translationX", 0F, -halfWidth);
        ObjectAnimator scaleUp = createPropertyAnimator(this, 400, 300, forViewScaleX, forViewScaleY);
        ObjectAnimator arrowShiftLeft = createTranslationAnimator(arrowView, 400, 300, "translationX", 0F, -smallTranslate);

        ObjectAnimator scaleDown = createPropertyAnimator(this, 0, 300, forViewScaleXBack, forViewScaleYBack);
        ObjectAnimator arrowShiftRight = createTranslationAnimator(arrowView, 0, 300, "translationX", -smallTranslate, 0F);

        ObjectAnimator scaleUp1 = createPropertyAnimator(this, 0, 300, forViewScaleX, forViewScaleY);
        ObjectAnimator arrowShiftLeft1 = createTranslationAnimator(arrowView, 0, 300, "translationX", 0F, -smallTranslate);
        ObjectAnimator scaleDown1 = createPropertyAnimator(this, 0, 300, forViewScaleXBack, forViewScaleYBack);
        ObjectAnimator arrowShiftRight1 = createTranslationAnimator(arrowView, 0, 300, "translationX", -smallTranslate, 0F);

        // Middle-swipe designs get the four-step scroll, others the two-step one; the scroll is
        // built now and handed over when the last arrow return ends.
        final QuickActionView.MessageScroll scroll = designType.isMiddleSwipe() ? buildLongScroll() : buildShortScroll();
        arrowShiftRight1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The parent is read when the animation ends, and nothing is shown if the hint has
                // no parent by then.
                final QuickActionView qaView = (QuickActionView) getParent();
                if (qaView != null) {
                    qaView.showMessageScroll(scroll);
                }
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.play(shiftLeft);
        animatorSet.play(arrowShiftLeft).with(scaleUp).after(shiftLeft);
        animatorSet.play(arrowShiftRight).with(scaleDown).after(arrowShiftLeft);
        animatorSet.play(arrowShiftLeft1).with(scaleUp1).after(scaleDown);
        animatorSet.play(arrowShiftRight1).with(scaleDown1).after(scaleUp1);
    }

    /**
     * Two steps of equal distance and duration, state 4 then state 5. The second step is built
     * first because the first links to it through setNext.
     */
    private QuickActionView.MessageScroll buildShortScroll() {
        final QuickActionView.MessageScroll scrollReturn = new QuickActionView.MessageScroll.Builder()
                .setState(5)
                .setDistance(designType.getTranslateToLeft(getContext()))
                .setDuration(designType.getAnimQuickActionViewScrollDuration())
                .build();
        return new QuickActionView.MessageScroll.Builder()
                .setState(4)
                .setDistance(designType.getTranslateToLeft(getContext()))
                .setDuration(designType.getAnimQuickActionViewScrollDuration())
                .setNext(scrollReturn)
                .build();
    }

    private QuickActionView.MessageScroll buildLongScroll() {
        // Integer division runs before the multiply: a distance of 250 gives 250 / 100 * 9 = 18,
        // not 22.5. Any value below 100 gives 0, which makes both middle steps zero-length.
        int additionalDistance = designType.getTranslateToLeft(getContext()) / 100 * 9;
        // Same rounding for duration: 300 gives 3 * 12 = 36.
        int additionalDuration = designType.getAnimQuickActionViewScrollDuration() / 100 * 12;
        // Play order is state 4 over the full distance, then state 5 over the extra distance. Next
        // comes state 4 over the extra distance after a 450 delay, then state 5 over the full plus
        // extra distance. The steps are built last to first so each setNext target already exists.
        final QuickActionView.MessageScroll scroll3 = new QuickActionView.MessageScroll.Builder()
                .setState(5)
                .setDistance(designType.getTranslateToLeft(getContext()) + additionalDistance)
                .setDuration(designType.getAnimQuickActionViewScrollDuration() + additionalDuration)
                .build();
        final QuickActionView.MessageScroll scroll2 = new QuickActionView.MessageScroll.Builder()
                .setState(4)
                .setDistance(additionalDistance)
                .setDuration(additionalDuration)
                .setDelay(450)
                .setNext(scroll3)
                .build();
        final QuickActionView.MessageScroll scroll1 = new QuickActionView.MessageScroll.Builder()
                .setState(5)
                .setDistance(additionalDistance)
                .setDuration(additionalDuration)
                .setNext(scroll2)
                .build();
        return new QuickActionView.MessageScroll.Builder()
                .setState(4)
                .setDistance(designType.getTranslateToLeft(getContext()))
                .setDuration(designType.getAnimQuickActionViewScrollDuration())
                .setNext(scroll1)
                .build();
    }

    private ObjectAnimator createPropertyAnimator(View view, long delay, long duration, PropertyValuesHolder... values) {
        return applyTiming(ObjectAnimator.ofPropertyValuesHolder(view, values), delay, duration);
    }

    private ObjectAnimator createTranslationAnimator(View view, long delay, long duration, String property, float... values) {
        return applyTiming(ObjectAnimator.ofFloat(view, property, values), delay, duration);
    }

    /**
     * Every animator shares the fast-out-slow-in interpolator created in the constructor.
     */
    private ObjectAnimator applyTiming(ObjectAnimator animator, long delay, long duration) {
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    private void playAnimation() {
        if (animatorSet != null) {
            // shown is set before start, so a layout pass during playback does not schedule a
            // second run.
            shown = true;
            animatorSet.start();
        }
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The presenter view is optional; the row still opens when none is set.
            if (presenterView != null) {
                presenterView.dismissSwipeTutorial();
            }
            // Opens the parent row with animateToOpen(true); skipped when the hint has no parent.
            final QuickActionView qaView = (QuickActionView) getParent();
            if (qaView != null) {
                qaView.animateToOpen(true);
            }
        }
    };

    /**
     * Target of the delayed start scheduled in onLayout.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            startTutorial();
        }
    };

}
