/*
 * Describes the toolbar look of the Leeloo design as a ToolbarConfiguration. It parallels
 * BaseToolbarConfiguration but uses dark icon drawables, leeloo_ layouts and menus, and sizes and
 * colors from leeloo_ resources. Resource ids are constants, while dimensions and colors are
 * looked up through the held Context on every call. Unlike the base design, it returns a real
 * navigation bar color, no navigation icon, GONE toolbar visibility and a VISIBLE search
 * container. Icon and tint colors depend on the account's registration flag, and the status bar
 * color depends on the platform check.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.NavigationDrawableResolver;
import ru.pelraro.utils.SdkUtils;

public class LeelooToolbarConfiguration implements ToolbarConfiguration {

    /**
     * Every dimension and color lookup goes through this context; nothing is cached.
     */
    private final Context context;

    public LeelooToolbarConfiguration(Context context) {
        this.context = context;
    }

    @Override
    public int getHeight() {
        // Toolbar height in whole pixels; LeelooSupportToolbarManager.applyStyle sets it as the
        // toolbar's layout height.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_min_height);
    }

    @Override
    @DrawableRes
    public int getBackIcon() {
        return R.drawable.ic_dark_action_send_later;
    }

    @Override
    @DrawableRes
    public int getUpIcon() {
        return R.drawable.ic_dark_action_back;
    }

    @Override
    @DrawableRes
    public int getOverflowIcon() {
        return R.drawable.ic_dark_action_overflow;
    }

    @Override
    @DrawableRes
    public int getSearchIcon() {
        return R.drawable.ic_dark_action_search;
    }

    @Override
    @DrawableRes
    public int getAttachIcon() {
        return R.drawable.ic_dark_write_action_attach;
    }

    @Override
    @DrawableRes
    public int getShareIcon() {
        return R.drawable.ic_dark_action_share;
    }

    @Override
    @LayoutRes
    public int getSearchLayout() {
        // Layouts are the leeloo_ variants of the base design's search field and spinner layouts.
        return R.layout.leeloo_search_auto_complete_view;
    }

    @Override
    @LayoutRes
    public int getFilterSpinnerLayout() {
        return R.layout.leeloo_toolbar_spinner_custom_view;
    }

    @Override
    @LayoutRes
    public int getAccountsSpinnerLayout() {
        return R.layout.leeloo_toolbar_accounts_spinner_view;
    }

    @Override
    @LayoutRes
    public int getAccountSpinnerDropdownLayout() {
        return R.layout.leeloo_account_spinner_dropdown;
    }

    @Override
    @LayoutRes
    public int getFileBrowserSpinnerLayout() {
        return R.layout.leeloo_file_browser_spinner_view;
    }

    @Override
    @LayoutRes
    public int getFileBrowserHeaderItemLayout() {
        return R.layout.leeloo_file_browser_spinner_header_item;
    }

    @Override
    @Nullable
    public Drawable getNavigationIcon(NavigationDrawableResolver drawableResolver) {
        // The resolver is not consulted and there is no navigation drawable, so callers must
        // accept null.
        return null;
    }

    @Override
    @DrawableRes
    public int getDropDownIcon() {
        return R.drawable.dark_spinner_bg;
    }

    @Override
    @ColorInt
    public int getBackgroundColor() {
        return ContextCompat.getColor(context, R.color.leeloo_action_bar_color);
    }

    @Override
    @ColorInt
    public int getStatusBarColor() {
        // SdkUtils.isAtLeastMarshmallow picks between two status bar colors. When it is true, the
        // result equals getNavigationBarColor.
        return ContextCompat.getColor(context, SdkUtils.isAtLeastMarshmallow() ? R.color.leeloo_status_bar_color_marshmallow : R.color.leeloo_status_bar_color);
    }

    @Override
    public int getNavigationBarColor() {
        // Always the marshmallow status bar color, whatever the platform version.
        // LeelooSupportToolbarManager.applyNavigationBarColor passes it to NavigationBarUtils.
        return ContextCompat.getColor(context, R.color.leeloo_status_bar_color_marshmallow);
    }

    @Override
    public int getIconColor(boolean isAccountWithReg) {
        // Accounts with the registration flag get the light icon color; all others get
        // action_bar_bg, the base design's toolbar background color. getTintColor makes the same
        // choice, so the two values always match.
        return isAccountWithReg ? ContextCompat.getColor(context, R.color.color_icon_light) : ContextCompat.getColor(context, R.color.action_bar_bg);
    }

    @Override
    public int getTintColor(boolean isAccountWithReg) {
        return isAccountWithReg ? ContextCompat.getColor(context, R.color.color_icon_light) : ContextCompat.getColor(context, R.color.action_bar_bg);
    }

    @Override
    @ColorInt
    public int getTitleColor() {
        return ContextCompat.getColor(context, R.color.leeloo_action_bar_text);
    }

    @Override
    public int getTitleMargin() {
        // Toolbar height plus the height of the search container below it, so content starts under
        // both. For example, a 56 px toolbar and a 48 px container give 104 px.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_min_height) + context.getResources().getDimensionPixelSize(R.dimen.search_container_height);
    }

    @Override
    public int getSubtitleMargin() {
        // LeelooSupportToolbarManager.onViewAttached uses this as the attached view's left margin.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_divider_margin_left);
    }

    @Override
    public int getBottomPadding() {
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_max_toolbar_custom_view_width);
    }

    @Override
    public int getTopPadding() {
        // applyTopPadding reads this twice, as the toolbar's top padding and as its content top
        // margin.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_design_toolbar_padding_top);
    }

    @Override
    public int getDividerHeight() {
        // onViewDetached in LeelooSupportToolbarManager gives this height to the toolbar divider.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_toolbar_tabs_divider_height);
    }

    @Override
    public int getEndMargin() {
        // applyEndMargin in LeelooSupportToolbarManager sets this as the spinner's right margin.
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_thread_toolbar_menu_views_margin_right);
    }

    @Override
    public int getNavigationButtonMinWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.leeloo_navigation_button_minimum_width);
    }

    @Override
    public MenuActionIcons getActionIcons() {
        // A new stateless icon set on each call, providing the dark action icons.
        return new LeelooMenuActionIcons();
    }

    @Override
    public int getTitleLeftMargin() {
        // The title gets no extra left margin, where the base design uses
        // action_bar_title_left_margin.
        return 0;
    }

    @Override
    @DrawableRes
    public int getDividerBackground() {
        // A drawable rather than a color; onViewDetached passes it to ContextCompat.getDrawable
        // for the divider background.
        return R.drawable.shadow_ab;
    }

    @Override
    public int getVisibility() {
        // GONE here, where the base design keeps the toolbar VISIBLE.
        return View.GONE;
    }

    /**
     * The search field is shown under the toolbar; getTitleMargin counts its height.
     */
    @Override
    public int getSearchContainerVisibility() {
        return View.VISIBLE;
    }

    @Override
    @DrawableRes
    public int getSendIcon() {
        return R.drawable.ic_dark_action_send;
    }

    @Override
    @DrawableRes
    public int getCloseIcon() {
        return R.drawable.ic_dark_action_cancel;
    }

    @Override
    public int getFadeDuration() {
        // 0 here, where the base design returns 8.
        return 0;
    }

    @Override
    @MenuRes
    public int getMailsEditModeMenu() {
        // Each menu getter returns the leeloo_ variant of the menu the base configuration gives
        // for the same screen.
        return R.menu.leeloo_mails_edit_mode;
    }

    @Override
    @MenuRes
    public int getThreadsEditModeMenu() {
        return R.menu.leeloo_threads_edit_mode;
    }

    @Override
    @MenuRes
    public int getMailsSearchMenu() {
        return R.menu.leeloo_mails_search;
    }

    @Override
    @MenuRes
    public int getMailViewMenu() {
        return R.menu.leeloo_mailview_actions;
    }

    @Override
    @MenuRes
    public int getNewMailMenu() {
        return R.menu.leeloo_newmail;
    }

    @Override
    @MenuRes
    public int getFoldersMenu() {
        return R.menu.leeloo_folders;
    }

    @Override
    @MenuRes
    public int getFiltersMenu() {
        return R.menu.leeloo_filters;
    }

    @Override
    @MenuRes
    public int getFilterViewMenu() {
        return R.menu.leeloo_filter_view;
    }

    @Override
    @MenuRes
    public int getNewFilterMenu() {
        return R.menu.leeloo_filter_new;
    }

    @Override
    @MenuRes
    public int getEditFilterMenu() {
        return R.menu.leeloo_filter_edit;
    }

    @Override
    @MenuRes
    public int getGalleryImageMenu() {
        return R.menu.leeloo_attachments_gallery_image;
    }

    @Override
    @MenuRes
    public int getGalleryUnknownMenu() {
        return R.menu.leeloo_attachments_gallery_unknow;
    }

    @Override
    @MenuRes
    public int getFileBrowserMenu() {
        return R.menu.leeloo_file_browser;
    }

    @Override
    @MenuRes
    public int getBonusScreenMenu() {
        return R.menu.leeloo_bonus_screen;
    }

    @Override
    @MenuRes
    public int getFinesPhotoMenu() {
        return R.menu.leeloo_fines_photo_menu;
    }
}
