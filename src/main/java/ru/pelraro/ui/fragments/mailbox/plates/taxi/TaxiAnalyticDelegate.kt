/*
 * Analytics hooks for the taxi plate, with one call per tracked view or click, each given a
 * Context to log through.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import android.content.Context

interface TaxiAnalyticDelegate {
    fun trackCallTaxiView(context: Context)
    fun trackPlateView(context: Context)
    fun trackTaxiClick(context: Context)
    fun trackMarketClick(context: Context)
    fun trackMapClick(context: Context)
}
