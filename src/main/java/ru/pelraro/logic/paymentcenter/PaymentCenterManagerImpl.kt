/*
 * Implements the payment center state: the configured status is read from the configuration on
 * each access, and usage is a flag in default shared preferences.
 */
package ru.pelraro.logic.paymentcenter

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.config.ConfigurationRepository

class PaymentCenterManagerImpl(private val context: Context) : PaymentCenterManager {

    override val isConfigured: Boolean
        get() {
            val configuration = ConfigurationRepository.from(context).configuration
            // A null or empty recovery URL counts as not configured.
            return !configuration.recoveryUrl.isNullOrEmpty()
        }

    override val hasBeenUsed: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("payment_center_has_been_used", false)

    override fun markAsUsed() {
        // apply() writes asynchronously, and no method here clears the flag once it is set.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("payment_center_has_been_used", true)
                .apply()
    }

    companion object
}
