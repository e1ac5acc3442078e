/*
 * Chooses how an activity's welcome screen is set up. create reads a feature flag through the
 * CommonDataManager instance for the application context and returns one of two sealed subclasses.
 * Callers then call attach on the returned delegate.
 */
package ru.pelraro.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.JvmStatic
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager

sealed class WelcomeDesignDelegate(protected val activity: AppCompatActivity) {

    abstract fun attach()

    companion object {

        @JvmStatic
        fun create(activity: AppCompatActivity): WelcomeDesignDelegate {
            // Enabled flag picks LeelooWelcomeDesignDelegate, otherwise
            // LegacyWelcomeDesignDelegate is used.
            return if (isLeelooDesignEnabled(activity)) {
                LeelooWelcomeDesignDelegate(activity)
            } else {
                LegacyWelcomeDesignDelegate(activity)
            }
        }

        private fun isLeelooDesignEnabled(context: Context): Boolean {
            val applicationContext = context.applicationContext
            return CommonDataManager
                .getInstance(applicationContext)
                .isFeatureEnabled(
                    MailFeature.leelooDesignFeature,
                    applicationContext
                )
        }
    }
}
