/*
 * Defines an outdated test with two variants: one that always answers true, and one that answers
 * true when an app upgrade is needed or when a stored check time has aged past a limit.
 */
package ru.pelraro.config

import android.content.Context
import ru.pelraro.util.ApplicationUpgradeChecker

interface ConfigurationOutdatingChecker {

    fun isOutdated(): Boolean

    class ConfigurationOutdatedChecker : ConfigurationOutdatingChecker {

        override fun isOutdated(): Boolean = true
    }

    class RbConfigurationOutdatingChecker(
        private val mContext: Context,
        private val mApplicationUpgradeChecker: ApplicationUpgradeChecker,
        private val lastCheckTime: Long,
        private val maxAge: Long
    ) : ConfigurationOutdatingChecker {

        override fun isOutdated(): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            // Both times are epoch milliseconds; with lastCheckTime 1000 and maxAge 500, any time
            // after 1500 is outdated. needsUpgrade is evaluated first.
            return mApplicationUpgradeChecker.needsUpgrade(mContext) || lastCheckTime + maxAge < currentTimeMillis
        }
    }
}
