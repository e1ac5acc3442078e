/*
 * Supplies the three texts, the icon and its colour resource that the category confirmation dialog
 * binds; each implementation decides them for its case.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * What the category confirmation dialog shows after a mail's category was set or removed.
 */
public interface CategoryConfirmationViewModel {

    String getMainText();

    String getConfirmationText();

    String getButtonText();

    @DrawableRes
    int getDrawableResId();

    @ColorRes
    int getColorRes();
}
