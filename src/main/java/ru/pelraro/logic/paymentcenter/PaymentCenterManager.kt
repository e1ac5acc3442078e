/*
 * Declares a service that reports whether the payment center is configured and has been used, and
 * that can mark it used.
 */
package ru.pelraro.logic.paymentcenter

import android.content.Context
import ru.pelraro.utils.Locator

interface PaymentCenterManager {

    val isConfigured: Boolean

    val hasBeenUsed: Boolean

    fun markAsUsed()

    companion object {

        // Resolves the registered implementation through the context's Locator.
        fun from(context: Context): PaymentCenterManager =
                Locator.from(context).locate(PaymentCenterManager::class.java)
    }
}
