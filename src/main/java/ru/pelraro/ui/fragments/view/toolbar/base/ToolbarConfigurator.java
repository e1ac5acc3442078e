/*
 * Builds a toolbar manager for a screen and styles the toolbar in one call. Each method creates a
 * fresh configuration from a creator and asks ToolbarManagerFactory for a manager, whose type
 * depends on the design feature flag. It then calls applyStyle before anything else, so a returned
 * manager has already styled its toolbar. Optional anchor views are given the configuration's
 * visibility. setupStatusBar differs from the others: it colors only the status and navigation
 * bars and never calls applyStyle.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.app.Activity;
import android.view.View;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.utils.StatusBarUtils;

public class ToolbarConfigurator {

    public ToolbarManager createToolbarManager(@NonNull Activity activity, @NonNull Toolbar toolbar) {
        // Unlike the other methods, this one uses createLeelooManager, which takes a plain Toolbar
        // rather than a ToolbarWithTitleView.
        final ToolbarConfiguration configuration = new ConfigToolbarConfigurationCreator(activity).createToolbarConfiguration();
        ToolbarManager manager = new ToolbarManagerFactory(activity).createLeelooManager(activity, configuration, toolbar);
        manager.applyStyle();
        return manager;
    }

    public ToolbarManager createTitleManager(@NonNull Activity activity, @NonNull ToolbarWithTitleView view) {
       // Same as the anchor variant with no anchor, so no view's visibility is changed.
       return createTitleManagerWithAnchor(activity, view, null);
    }

    public ToolbarManager createTitleManagerWithAnchor(@NonNull Activity activity, @NonNull ToolbarWithTitleView view, @Nullable View anchor) {
        final ToolbarConfiguration configuration = new ConfigToolbarConfigurationCreator(activity).createToolbarConfiguration();
        ToolbarManager manager = new ToolbarManagerFactory(activity).createSupportManager(activity, configuration, view);
        manager.applyStyle();
        if (anchor != null) {
            anchor.setVisibility(configuration.getVisibility());
        }
        return manager;
    }

    public void setupAttachmentGallery(@NonNull Activity activity, boolean fromCloud, @NonNull ToolbarWithTitleView view, @Nullable View anchor) {
        final ToolbarConfiguration configuration = new AttachmentGalleryToolbarConfigCreator(activity, fromCloud).createToolbarConfiguration();
        ToolbarManager manager = new ToolbarManagerFactory(activity).createSupportManager(activity, configuration, view);
        manager.applyStyle();
        // Adds layout flags so the content is laid out as if fullscreen and behind the navigation
        // bar, while keeping any flags already set; because the flags are OR-ed in, repeated calls
        // give the same result.
        final int flags = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        if (anchor != null) {
            anchor.setVisibility(configuration.getVisibility());
        }
        // Icon and tint colors are set directly on the view after styling, using the same
        // fromCloud value that was given to the configuration creator.
        view.setIconColor(configuration.getIconColor(fromCloud));
        view.setTintColor(configuration.getTintColor(fromCloud));
    }

    public void setupStatusBar(@NonNull Activity activity, @NonNull final ToolbarWithTitleView view) {
        final ToolbarConfiguration configuration = new ConfigToolbarConfigurationCreator(activity).createToolbarConfiguration();
        // The manager is built only to apply the navigation bar color and is not returned.
        final ToolbarManager manager = new ToolbarManagerFactory(activity).createSupportManager(activity, configuration, view);
        StatusBarUtils.applyStatusBarColor(activity, configuration.getStatusBarColor());
        manager.applyNavigationBarColor(activity);
    }
}
