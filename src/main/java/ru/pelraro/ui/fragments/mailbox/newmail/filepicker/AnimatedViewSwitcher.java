/*
 * A FrameLayout that shows one child at a time, the one at currentIndex, and sets every other
 * child to GONE. When the shown child changes, it starts that index's show Animator and the hide
 * Animator of a child that was visible, if any are registered. It measures all children, so its
 * size does not depend on which child is shown. The add and remove overrides adjust currentIndex
 * so the same child stays displayed where possible. Out-of-range indexes wrap around, and the
 * index is saved and restored with the view state.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.SparseArrayCompat;

public class AnimatedViewSwitcher extends FrameLayout {

    private int currentIndex;

    private SparseArrayCompat<Animator> showAnimations = new SparseArrayCompat<>(2);

    private SparseArrayCompat<Animator> hideAnimations = new SparseArrayCompat<>(2);

    private boolean firstShow = true;

    private boolean keepIndexOnSave = true;

    public AnimatedViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AnimatedViewSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedViewSwitcher(Context context) {
        this(context, null);
    }

    private void init() {
        setMeasureAllChildren(true);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // The first child added becomes visible; every later one starts GONE until it is selected.
        if(getChildCount() == 1) {
            child.setVisibility(VISIBLE);
        }else{
            child.setVisibility(GONE);
        }
        // An index of -1 appends and leaves the current child alone. An insert at or before
        // currentIndex shifts the shown child right, e.g. current 1, insert at 0 gives
        // setDisplayedIndex(2).
        if(index < 0 || currentIndex < index) return;
        setDisplayedIndex(currentIndex + 1);
    }

    public void showNext(){
        // Clearing firstShow lets the next child's show animation play.
        firstShow = false;
        setDisplayedIndex(currentIndex + 1);
    }

    public void setDisplayedIndex(int index){
        currentIndex = index;
        // Wraps around: with 3 children, index 3 becomes 0 and index -1 becomes 2.
        if(index >= getChildCount()){
            currentIndex = 0;
        } else if(index < 0){
            currentIndex = getChildCount() - 1;
        }
        // Focus is checked before children are hidden and then moved forward, so it does not stay
        // on a child that is now GONE.
        boolean hasFocus = getFocusedChild() != null;

        updateChildVisibility(currentIndex);

        if(hasFocus){
            requestFocus(FOCUS_FORWARD);
        }
    }

    public void setKeepIndexOnSave(boolean keepOnSave){
        keepIndexOnSave = keepOnSave;
    }

    public void updateChildVisibility(int currentIndex) {
        int count = getChildCount();
        for(int i=0;i<count;i++){
            View child = getChildAt(i);
            if(i == currentIndex){
                Animator show = showAnimations.get(i);
                // The very first display happens without the show animation; later switches
                // animate.
                if(!firstShow && show != null){
                    show.start();
                }
                firstShow = false;
                child.setVisibility(VISIBLE);
            } else {
                Animator hide = hideAnimations.get(i);
                // A hide animation runs only for the child that was actually visible, not for
                // children that were already GONE.
                if(hide != null && child.getVisibility() == VISIBLE){
                    hide.start();
                }
                child.setVisibility(GONE);
            }
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        currentIndex = 0;
        firstShow = true;
    }

    @Override
    public void removeView(View view) {
        int index = indexOfChild(view);
        if(index >= 0) {
            removeViewAt(index);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        int count = getChildCount();
        if(count == 0){
            currentIndex = 0;
            firstShow = true;
        } else if(index < currentIndex) {
            currentIndex--;
        } else if(currentIndex >= count) {
            setDisplayedIndex(count - 1);
        } else if(currentIndex == index){
            setDisplayedIndex(currentIndex);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        if(getChildCount() == 0){
            currentIndex = 0;
            firstShow = true;
        } else if (currentIndex >= start + count) {
            currentIndex -= count;
        } else if (currentIndex >= start) {
            setDisplayedIndex(Math.min(start, getChildCount() - 1));
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        removeViews(start, count);
    }

    public void setShowAnimation(int position, Animator animator){
        showAnimations.append(position, animator);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // With keepIndexOnSave off, a restore always returns to the first child.
        bundle.putInt("state", keepIndexOnSave ? currentIndex : 0);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentIndex = bundle.getInt("state");
            // The wrapped state is unwrapped so the FrameLayout superclass receives its own saved
            // state.
            state = bundle.getParcelable("superState");

            setDisplayedIndex(currentIndex);
        }
        super.onRestoreInstanceState(state);
    }
}
