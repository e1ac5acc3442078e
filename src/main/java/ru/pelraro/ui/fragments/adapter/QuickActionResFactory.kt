/*
 * Picks the quick action icon set on each call: LeelooQuickActionIcons when leelooDesignFeature is
 * enabled for this context, otherwise DefaultQuickActionIcons.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context

import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class QuickActionResFactory(private val context: Context) {

    fun createIcons(): QuickActionIcons =
            if (isLeelooEnabled()) LeelooQuickActionIcons() else DefaultQuickActionIcons()

    fun isLeelooEnabled(): Boolean =
            CommonDataManager.from(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context)
}
