/*
 * Picks the registration toolbar configuration: the Leeloo registration variant when the Leeloo
 * design feature is enabled, otherwise the base configuration.
 */
package ru.pelraro.ui.fragments.view.toolbar.base

import android.content.Context

import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class LeelooRegistrationToolbarConfigCreator(
    private val context: Context
) : ToolbarConfigurationCreator {

    /**
     * Queried on each call rather than cached, so a flag change applies to the next configuration
     * created.
     */
    private val isLeelooEnabled: Boolean
        get() = CommonDataManager.getInstance(context).isFeatureEnabled(
            MailFeature.leelooDesignFeature,
            context
        )

    override fun createToolbarConfiguration(): ToolbarConfiguration =
        when {
            isLeelooEnabled -> LeelooRegistrationToolbarConfiguration(context)
            else -> BaseToolbarConfiguration(context)
        }
}
