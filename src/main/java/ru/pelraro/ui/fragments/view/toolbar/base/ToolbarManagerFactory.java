/*
 * Chooses which ToolbarManager to build from the design feature flag. When the flag is enabled,
 * each factory method returns the Leeloo manager for its view type. Otherwise both return
 * BaseToolbarManager, which takes no view. The flag is read again on every call.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ToolbarManagerFactory {

    private final Context context;

    public ToolbarManagerFactory(Context context) {
        this.context = context;
    }

    public ToolbarManager createSupportManager(@NonNull Activity activity, ToolbarConfiguration configuration, @NonNull ToolbarWithTitleView toolbar) {
        // When the flag is off, the toolbar argument is not used.
        return isLeelooEnabled() ? new LeelooSupportToolbarManager(activity, configuration, toolbar) : new BaseToolbarManager(activity, configuration);
    }

    public ToolbarManager createLeelooManager(@NonNull Activity activity, ToolbarConfiguration configuration, Toolbar toolbar) {
        return isLeelooEnabled() ? new LeelooToolbarManager(activity, configuration, toolbar) : new BaseToolbarManager(activity, configuration);
    }

    private boolean isLeelooEnabled() {
        // The flag is looked up through CommonDataManager on each call, and nothing is cached
        // here.
        return CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context);
    }

}
