/*
 * Chooses the toolbar configuration for the attachment gallery. The Leeloo design feature flag
 * picks Leeloo or base styling, and under Leeloo the constructor's image flag picks the image
 * variant or the unknown-file variant.
 */
package ru.pelraro.ui.fragments.view.toolbar.base

import android.content.Context

import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class AttachmentGalleryToolbarConfigCreator(
    private val context: Context,
    private val imageToolbarEnabled: Boolean
) : ToolbarConfigurationCreator {

    /**
     * Read again on every access, so each new configuration follows the current flag.
     */
    private val isLeelooEnabled: Boolean
        get() = CommonDataManager.getInstance(context).isFeatureEnabled(
            MailFeature.leelooDesignFeature,
            context
        )

    override fun createToolbarConfiguration(): ToolbarConfiguration =
        when {
            isLeelooEnabled -> when {
                imageToolbarEnabled -> ImageLeelooToolbarConfig(context)
                else -> UnknownLeelooToolbarConfig(context)
            }
            else -> BaseToolbarConfiguration(context)
        }
}
