/*
 * Builds the auth design resolver each time createResolver is called. It picks the Leeloo design
 * when the common data manager reports the Leeloo design feature enabled for this context,
 * otherwise the default design.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class AuthDesignFactory(private val context: Context) {

    fun createResolver(): AuthDesignResolver {
        return if (isLeelooEnabled()) LeelooAuthDesignResolver() else DefaultAuthDesignResolver()
    }

    private fun isLeelooEnabled(): Boolean {
        return CommonDataManager.getInstance(context)
                .isFeatureEnabled(MailFeature.leelooDesignFeature, context)
    }
}
