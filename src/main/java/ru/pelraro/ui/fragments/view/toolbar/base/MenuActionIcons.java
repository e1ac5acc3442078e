/*
 * Each design supplies its own drawable for every mail action, so toolbars and menus ask this
 * interface instead of naming icons.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import androidx.annotation.DrawableRes;

/**
 * The icons of the mail actions in toolbars and menus, one set per design.
 */
public interface MenuActionIcons {

    @DrawableRes
    int getReadIcon();

    @DrawableRes
    int getArchiveIcon();

    @DrawableRes
    int getDeleteIcon();

    @DrawableRes
    int getMoveIcon();

    @DrawableRes
    int getSpamIcon();

    @DrawableRes
    int getFlagIcon();
}
