/*
 * Chooses the new-mail layout configuration by checking the Leeloo design feature flag. It returns
 * the Leeloo layouts when the flag is enabled and the default layouts otherwise.
 */
package ru.pelraro.ui.fragments.mailbox.newmail

import android.content.Context
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class NewMailConfigurationFactory(private val context: Context) {

    fun createConfiguration(): NewMailConfiguration {
        return if (isLeelooEnabled()) {
            LeelooNewMailConfiguration()
        } else {
            DefaultNewMailConfiguration()
        }
    }

    fun isLeelooEnabled(): Boolean {
        return CommonDataManager.getInstance(context).isFeatureEnabled(
            MailFeature.leelooDesignFeature, context
        )
    }
}
