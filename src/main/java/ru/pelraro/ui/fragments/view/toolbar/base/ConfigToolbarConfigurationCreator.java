/*
 * Picks the toolbar configuration for the current design. Each createToolbarConfiguration call
 * asks CommonDataManager whether leelooDesignFeature is enabled. It then returns a new
 * LeelooToolbarConfiguration if so, otherwise a BaseToolbarConfiguration, both bound to the stored
 * context.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import android.content.Context;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ConfigToolbarConfigurationCreator implements ToolbarConfigurationCreator {

    private final Context context;

    public ConfigToolbarConfigurationCreator(Context context) {
        this.context = context;
    }

    @Override
    public ToolbarConfiguration createToolbarConfiguration() {
        return isLeelooEnabled() ? new LeelooToolbarConfiguration(context) : new BaseToolbarConfiguration(context);
    }

    private boolean isLeelooEnabled() {
        return CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context);
    }
}
