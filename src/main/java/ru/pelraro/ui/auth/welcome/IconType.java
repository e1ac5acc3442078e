/*
 * Pairs each welcome-screen icon variant with a drawable resource and a flag. The flag says
 * whether the icon's container needs a filled background; the presenter picks a variant and the
 * fragment draws it.
 */
package ru.pelraro.ui.auth.welcome;

import androidx.annotation.DrawableRes;

public enum IconType {
    SMALL_MOBILE(2131231741, false),
    BIG_MOBILE(2131231734, false),
    MESSAGES_FOCUS(2131231737, false),
    MESSAGES_OUT_FOCUS(2131231739, false),
    MESSAGES_FOCUS_WITH_BG(2131231738, true),
    MESSAGES_OUT_FOCUS_WITH_BG(2131231740, true);

    @DrawableRes
    private final int mResId;
    private final boolean mIsNeedContainerIconBg;

    IconType(@DrawableRes int resId, boolean isNeedContainerIconBg) {
        mResId = resId;
        mIsNeedContainerIconBg = isNeedContainerIconBg;
    }

    @DrawableRes
    public int getResId() {
        return mResId;
    }

    public boolean isNeedContainerIconBg() {
        return mIsNeedContainerIconBg;
    }
}
