/*
 * Describes the toolbar look of the non-Leeloo design as a ToolbarConfiguration. Icon, layout and
 * menu getters return fixed resource ids. Sizes and colors are looked up through the held Context
 * on every call, so they follow its current resources. ConfigToolbarConfigurationCreator builds
 * this when the Leeloo design feature is off, and BaseToolbarManager's overrides read none of
 * these values.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.NavigationDrawableResolver;

public class BaseToolbarConfiguration implements ToolbarConfiguration {

    /**
     * Every dimension and color lookup goes through this context; nothing is cached.
     */
    private final Context context;

    public BaseToolbarConfiguration(Context context) {
        this.context = context;
    }

    @Override
    public int getHeight() {
        // getDimensionPixelSize rounds the dimension to whole pixels for the current density, so
        // this is the toolbar height in pixels.
        return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    @DrawableRes
    public int getBackIcon() {
        return R.drawable.ic_action_send_later;
    }

    @Override
    @DrawableRes
    public int getUpIcon() {
        return 2131231106;
    }

    @Override
    @DrawableRes
    public int getOverflowIcon() {
        return R.drawable.ic_action_overflow;
    }

    @Override
    @DrawableRes
    public int getSearchIcon() {
        return R.drawable.ic_action_search;
    }

    @Override
    @DrawableRes
    public int getAttachIcon() {
        return R.drawable.ic_action_attach;
    }

    @Override
    @DrawableRes
    public int getShareIcon() {
        return R.drawable.ic_action_share;
    }

    @Override
    @LayoutRes
    public int getSearchLayout() {
        // Layout ids for the search field and the spinners; each has a leeloo_ counterpart in
        // LeelooToolbarConfiguration.
        return R.layout.search_auto_complete_view;
    }

    @Override
    @LayoutRes
    public int getFilterSpinnerLayout() {
        return R.layout.toolbar_spinner_custom_view;
    }

    @Override
    @LayoutRes
    public int getAccountsSpinnerLayout() {
        return R.layout.toolbar_accounts_spinner_view;
    }

    @Override
    @LayoutRes
    public int getAccountSpinnerDropdownLayout() {
        return R.layout.account_spinner_dropdown;
    }

    @Override
    @LayoutRes
    public int getFileBrowserSpinnerLayout() {
        return R.layout.file_browser_spinner_view;
    }

    @Override
    @LayoutRes
    public int getFileBrowserHeaderItemLayout() {
        return R.layout.file_browser_spinner_header_item;
    }

    /**
     * Delegates to the resolver, so the navigation icon comes from the caller. The Leeloo design
     * returns null instead.
     */
    @Override
    public Drawable getNavigationIcon(NavigationDrawableResolver drawableResolver) {
        return drawableResolver.getNavigationIcon();
    }

    @Override
    @DrawableRes
    public int getDropDownIcon() {
        return R.drawable.ic_arrow_down_contrast;
    }

    @Override
    @ColorInt
    public int getBackgroundColor() {
        // ContextCompat.getColor also resolves color state lists to their default color on every
        // API level.
        return ContextCompat.getColor(context, R.color.action_bar_bg);
    }

    @Override
    @ColorInt
    public int getStatusBarColor() {
        return ContextCompat.getColor(context, R.color.action_bar_bg_dark);
    }

    @Override
    public int getNavigationBarColor() {
        // Every call throws. LeelooSupportToolbarManager.applyNavigationBarColor reads this value,
        // while BaseToolbarManager's override does nothing. So this configuration only works with
        // managers that never ask for it.
        throw new RuntimeException("Can not get navigation bar color from stub realization");
    }

    @Override
    public int getIconColor(boolean isAccountWithReg) {
        // The registration flag is ignored here, and getTintColor returns the same color. In the
        // Leeloo design the flag picks between two colors.
        return ContextCompat.getColor(context, R.color.action_bar_button_tint);
    }

    @Override
    public int getTintColor(boolean isAccountWithReg) {
        return ContextCompat.getColor(context, R.color.action_bar_button_tint);
    }

    @Override
    @ColorInt
    public int getTitleColor() {
        return ContextCompat.getColor(context, R.color.action_bar_text);
    }

    @Override
    public int getTitleMargin() {
        // Equal to the toolbar height, because the search container is GONE in this design and
        // content starts right under the toolbar. The Leeloo version adds the search container
        // height.
        return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public int getSubtitleMargin() {
        // Zero subtitle margin and paddings. LeelooSupportToolbarManager would apply these as a
        // left margin and a top padding, so 0 leaves views where their layouts put them.
        return 0;
    }

    @Override
    public int getBottomPadding() {
        return 0;
    }

    @Override
    public int getTopPadding() {
        return 0;
    }

    @Override
    public int getDividerHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.divider_primary);
    }

    @Override
    public int getEndMargin() {
        return 0;
    }

    @Override
    public int getNavigationButtonMinWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.burger_minimum_width);
    }

    @Override
    public MenuActionIcons getActionIcons() {
        // A new icon set is built on every call. It holds no state, so separate instances behave
        // alike.
        return new BaseMenuActionIcons();
    }

    @Override
    @ColorRes
    public int getDividerBackground() {
        // This is a color resource id, unlike the Leeloo drawable. Passed to
        // ContextCompat.getDrawable, a color resource yields a ColorDrawable of that color.
        return R.color.divider_primary;
    }

    @Override
    public int getTitleLeftMargin() {
        return context.getResources().getDimensionPixelSize(R.dimen.action_bar_title_left_margin);
    }

    @Override
    public int getVisibility() {
        // The base toolbar stays VISIBLE; the Leeloo design returns GONE.
        return View.VISIBLE;
    }

    /**
     * The base design has no search field under the toolbar: its list starts right below the
     * toolbar (see getTitleMargin).
     */
    @Override
    public int getSearchContainerVisibility() {
        return View.GONE;
    }

    @Override
    @DrawableRes
    public int getSendIcon() {
        return R.drawable.ic_action_send;
    }

    @Override
    @DrawableRes
    public int getCloseIcon() {
        return R.drawable.ic_action_cancel;
    }

    @Override
    public int getFadeDuration() {
        // The Leeloo design returns 0 here.
        return 8;
    }

    @Override
    @MenuRes
    public int getMailsEditModeMenu() {
        // Each menu getter returns the plain menu resource for its screen. The Leeloo
        // configuration returns the leeloo_ variant for the same screen, so callers inflate
        // whichever menu their configuration gives.
        return R.menu.mails_edit_mode;
    }

    @Override
    @MenuRes
    public int getThreadsEditModeMenu() {
        return R.menu.threads_edit_mode;
    }

    @Override
    @MenuRes
    public int getMailsSearchMenu() {
        return R.menu.mails_search;
    }

    @Override
    @MenuRes
    public int getMailViewMenu() {
        return R.menu.mailview_actions;
    }

    @Override
    @MenuRes
    public int getNewMailMenu() {
        return R.menu.newmail;
    }

    @Override
    @MenuRes
    public int getFoldersMenu() {
        return R.menu.folders;
    }

    @Override
    @MenuRes
    public int getFiltersMenu() {
        return R.menu.filters;
    }

    @Override
    @MenuRes
    public int getFilterViewMenu() {
        return R.menu.filter_view;
    }

    @Override
    @MenuRes
    public int getNewFilterMenu() {
        return R.menu.filter_new;
    }

    @Override
    @MenuRes
    public int getEditFilterMenu() {
        return R.menu.filter_edit;
    }

    @Override
    @MenuRes
    public int getGalleryImageMenu() {
        return R.menu.attachments_gallery_image;
    }

    @Override
    @MenuRes
    public int getGalleryUnknownMenu() {
        return R.menu.attachments_gallery_unknow;
    }

    @Override
    @MenuRes
    public int getFileBrowserMenu() {
        return R.menu.file_browser;
    }

    @Override
    @MenuRes
    public int getBonusScreenMenu() {
        return R.menu.bonus_screen;
    }

    @Override
    @MenuRes
    public int getFinesPhotoMenu() {
        return R.menu.fines_photo_menu;
    }
}
