/*
 * Describes three quick-action tutorial swipe variants. Each pairs a horizontal translate
 * dimension resource with a scroll animation duration. The two middle variants share the larger
 * translate and 1500, while the small one uses the middle translate and 700.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.content.Context;

import androidx.annotation.DimenRes;

import com.my.mail.R;

public enum TutorialDesignType {
    MIDDLE_SWIPE_WITH_BACKGROUND(R.dimen.quick_action_tutorial_big_translate, 1500),
    MIDDLE_SWIPE_WITHOUT_BACKGROUND(R.dimen.quick_action_tutorial_big_translate, 1500),
    SMALL_SWIPE_WITH_BACKGROUND(R.dimen.quick_action_tutorial_middle_translate, 700);

    @DimenRes
    private final int mTranslateToLeftResId;
    private final int mAnimQuickActionViewScrollDuration;

    TutorialDesignType(@DimenRes int translateToLeftResId, int scrollDuration) {
        mTranslateToLeftResId = translateToLeftResId;
        mAnimQuickActionViewScrollDuration = scrollDuration;
    }

    /**
     * Resolves the dimension through the given context on every call, so the result follows the
     * current display metrics and is truncated to whole pixels.
     */
    public int getTranslateToLeft(Context context) {
        return context.getResources().getDimensionPixelOffset(mTranslateToLeftResId);
    }

    public int getAnimQuickActionViewScrollDuration() {
        return mAnimQuickActionViewScrollDuration;
    }
    
    public boolean isWithoutBackground() {
        return this == MIDDLE_SWIPE_WITHOUT_BACKGROUND;
    }

    public boolean isMiddleSwipe() {
        return this == MIDDLE_SWIPE_WITH_BACKGROUND || this == MIDDLE_SWIPE_WITHOUT_BACKGROUND;
    }
}
