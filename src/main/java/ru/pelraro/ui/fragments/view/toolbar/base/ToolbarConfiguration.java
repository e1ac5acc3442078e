/*
 * Describes everything a toolbar manager or screen needs to style the top toolbar, as menu,
 * drawable and layout resource ids, colors and plain ints. It covers menus for each screen, sizes
 * and margins, icons, colors for the toolbar and the window bars, spinner and search layouts,
 * visibilities and a fade duration. ToolbarConfigurator gets an instance from a creator and hands
 * it to the managers. The managers then read values such as getHeight, getTitleColor and
 * getStatusBarColor when they apply the style.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;

import ru.pelraro.ui.fragments.mailbox.NavigationDrawableResolver;

public interface ToolbarConfiguration {

    @MenuRes
    int getMailsEditModeMenu();

    @MenuRes
    int getThreadsEditModeMenu();

    @MenuRes
    int getMailsSearchMenu();

    @MenuRes
    int getMailViewMenu();

    @MenuRes
    int getNewMailMenu();

    @MenuRes
    int getFoldersMenu();

    @MenuRes
    int getFiltersMenu();

    @MenuRes
    int getFilterViewMenu();

    @MenuRes
    int getNewFilterMenu();

    @MenuRes
    int getEditFilterMenu();

    @MenuRes
    int getGalleryImageMenu();

    @MenuRes
    int getGalleryUnknownMenu();

    @MenuRes
    int getFileBrowserMenu();

    @MenuRes
    int getBonusScreenMenu();

    @MenuRes
    int getFinesPhotoMenu();

    /**
     * Written straight into the toolbar's layout height by LeelooToolbarManager.applyStyle, so it
     * must be a valid layout height value.
     */
    int getHeight();

    int getDividerBackground();

    int getNavigationButtonMinWidth();

    @ColorInt
    int getBackgroundColor();

    @ColorInt
    int getTitleColor();

    int getTitleMargin();

    int getSubtitleMargin();

    int getBottomPadding();

    /**
     * Used as the toolbar's top padding; LeelooToolbarManager.applyTopPadding sets the other three
     * sides to zero.
     */
    int getTopPadding();

    int getTitleLeftMargin();

    int getDividerHeight();

    /**
     * Used as the right margin of a toolbar child in LeelooToolbarManager.applyEndMargin.
     */
    int getEndMargin();

    @DrawableRes
    int getDropDownIcon();

    @DrawableRes
    int getCloseIcon();

    @DrawableRes
    int getUpIcon();

    @DrawableRes
    int getOverflowIcon();

    @DrawableRes
    int getSearchIcon();

    @DrawableRes
    int getAttachIcon();

    @DrawableRes
    int getShareIcon();

    @DrawableRes
    int getSendIcon();

    @DrawableRes
    int getBackIcon();

    /**
     * The flag picks between color sets; ToolbarConfigurator.setupAttachmentGallery passes the
     * same fromCloud value it gave to the configuration creator.
     */
    @ColorInt
    int getIconColor(boolean fromCloud);

    Drawable getNavigationIcon(NavigationDrawableResolver resolver);

    /**
     * Applied through StatusBarUtils by both LeelooToolbarManager.applyStyle and
     * ToolbarConfigurator.setupStatusBar.
     */
    @ColorInt
    int getStatusBarColor();

    /**
     * Has an effect only on API 26 and up, where its luminance also decides between light and dark
     * navigation bar icons.
     */
    @ColorInt
    int getNavigationBarColor();

    @ColorInt
    int getTintColor(boolean fromCloud);

    @LayoutRes
    int getSearchLayout();

    @LayoutRes
    int getFilterSpinnerLayout();

    @LayoutRes
    int getAccountsSpinnerLayout();

    @LayoutRes
    int getAccountSpinnerDropdownLayout();

    @LayoutRes
    int getFileBrowserSpinnerLayout();

    /**
     * Passed to View.setVisibility on the optional anchor view in ToolbarConfigurator, so it
     * should be VISIBLE, INVISIBLE or GONE.
     */
    int getVisibility();

    /**
     * Visibility of the search field under the toolbar of the mail list; like getVisibility it is
     * passed straight to View.setVisibility.
     */
    int getSearchContainerVisibility();

    @LayoutRes
    int getFileBrowserHeaderItemLayout();

    int getFadeDuration();

    MenuActionIcons getActionIcons();
}
