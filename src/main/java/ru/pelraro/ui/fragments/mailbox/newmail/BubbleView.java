/*
 * A relative layout used as a recipient bubble. It draws a background drawable that follows the
 * view's drawable state, including a custom invalid state. It picks a scale-in or scale-out
 * animation from its selection state. It can report a baseline taken from a text view inside its
 * second child. The constructor reads the drawable and the baseline child index from style
 * attributes and then loads both animations, and the baseline override only takes effect after the
 * first layout pass.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.pelraro.mailapp.R;

public class BubbleView extends RelativeLayout {
    private Drawable backgroundDrawable;
    /**
     * When true, onCreateDrawableState merges the invalid attribute into the state. Change it only
     * through setInvalid so the drawable state is refreshed.
     */
    private boolean invalid;

    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * A 1-based position among the children of the row at child index 1, naming the view whose
     * baseline is reported. Values of 0 or below, including the default -1, fall back to
     * RelativeLayout's own baseline. For example, 2 selects the row's child at position 1.
     */
    private int baselineChildIndex = -1;
    /**
     * Set by onLayout. getBaseline reads child tops, which are only meaningful once the children
     * have been positioned.
     */
    private boolean laidOut = false;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(attrs);
        loadAnimations(context);
    }

    /**
     * Index 0 of each styled array supplies the background drawable and the baseline child index
     * (default -1). Both arrays are recycled in finally, so a failing read still releases them.
     */
    private void readStyleAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.B, 0, 0);
        TypedArray b = getContext().obtainStyledAttributes(attrs,
                R.styleable.w);
        try {
            backgroundDrawable = a.getDrawable(0);
            baselineChildIndex = b.getInteger(0, -1);
        } finally {
            a.recycle();
            b.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The bounds are reset on every draw to span the whole view, so size changes need no
        // separate handling.
        backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        backgroundDrawable.draw(canvas);
    }

    public void setInvalid(boolean invalid) {
        // Only a real change refreshes the drawable state, which runs onCreateDrawableState below.
        if (this.invalid != invalid) {
            this.invalid = invalid;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the invalid attribute has room when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (invalid) {
            mergeDrawableStates(drawableState, new int[]{com.my.mail.R.attr.invalid});
        }
        // The field is assigned only after the super constructor returns, so it can still be null
        // when the state is first built.
        if (backgroundDrawable != null) {
            backgroundDrawable.setState(drawableState);
        }

        return drawableState;
    }

    public void refreshAnimation() {
        applyAnimation();
    }

    protected void applyAnimation() {
        setAnimation(getCurrentAnimation());
    }

    /**
     * Not selected gives the scale-in animation, and selected gives the scale-out animation.
     */
    public Animation getCurrentAnimation() {
        return !isSelected() ? inAnimation : outAnimation;
    }

    @Override
    public void setSelected(boolean selected) {
        // The animation is chosen before super.setSelected, so it follows the old state. A bubble
        // becoming selected gets the in animation, and one becoming deselected gets the out
        // animation.
        if (isSelected() != selected) {
            refreshAnimation();
        }
        super.setSelected(selected);
    }

    private void loadAnimations(Context context) {
        inAnimation = AnimationUtils.loadAnimation(context, com.my.mail.R.anim.scale_in);
        outAnimation = AnimationUtils.loadAnimation(context, com.my.mail.R.anim.scale_out);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        laidOut = true;
    }

    @Override
    public int getBaseline() {
        // Adds the row's top and top margin to the chosen view's top, baseline and top margin. For
        // example, 10 + 4 + 2 + 14 + 0 gives 30. Child 1 must be a LinearLayout, and both views
        // need margin layout params.
        if (baselineChildIndex > 0 && laidOut) {
            LinearLayout composingTextRow = (LinearLayout) getChildAt(1);
            ViewGroup.MarginLayoutParams targetViewParams =
                    (ViewGroup.MarginLayoutParams) composingTextRow.getLayoutParams();
            View textView = composingTextRow.getChildAt(baselineChildIndex - 1);
            ViewGroup.MarginLayoutParams textViewParams =
                    (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            int baseline = composingTextRow.getTop() + targetViewParams.topMargin +
                    textView.getTop() + textView.getBaseline() + textViewParams.topMargin;
            return baseline;
        } else {
            return super.getBaseline();
        }
    }

    public void setBaselineChildIndex(int baselineChildIndex) {
        this.baselineChildIndex = baselineChildIndex;
    }
}
