/*
 * Adds a map to the fines plate. A plate is available only when the base checks pass, the config
 * banner flag is on and both coordinates are non-blank; its view model then marks the map as
 * presented. Map image and geo URLs are built from lastMeta, so they follow the last converted
 * meta. Map clicks open the geo URL and, like map opening errors, are logged with empty parameters
 * unless the context is a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

import android.content.Context
import android.net.Uri
import java.util.LinkedHashMap
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.content.MailPaymentsMeta

class FinesPlateWithMapPresenterImpl(private val view: FinesPlateWithMapPresenter.View,
                                     context: Context
): FinesPlatePresenterImpl(view, context), FinesPlateWithMapPresenter {

    override fun isAvailable(meta: MailPaymentsMeta) =
            super.isAvailable(meta) && isMapAvailable(meta)

    override fun createViewModel(meta: MailPaymentsMeta): FinesViewModel =
        super.createViewModel(meta).copy(isMapPresented = isMapAvailable(meta))

    /**
     * Each value is wrapped in literal double quotes before encoding; for example, width 300 and
     * height 200 give map_size as the quoted text 300x200. The base URL comes from config.payUrl
     * and the zoom from config.limit.
     */
    override fun buildMapUrl(width: Int, height: Int): String =
        Uri.parse(config.payUrl).buildUpon()
                .appendQueryParameter("latitude", "\"${lastMeta?.latitude}\"")
                .appendQueryParameter("longitude", "\"${lastMeta?.longitude}\"")
                .appendQueryParameter("map_size", "\"${width}x${height}\"")
                .appendQueryParameter("zoom", "\"${config.limit}\"")
                .build().toString()

    /**
     * Latitude 1.5 and longitude 2.5 give geo:1.5,2.5?q=1.5,2.5; before any conversion, both read
     * as null.
     */
    override fun buildGeoUrl(): String {
        val latitude = lastMeta?.latitude
        val longitude = lastMeta?.longitude
        return "geo:$latitude,$longitude?q=$latitude,$longitude"
    }

    @Analytics
    override fun onMapClicked(geoUrl: String) {
        // The geo URL is opened before the click is logged.
        view.openGeoUrl(geoUrl)
        val eventParams = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.from(context).logEvent("MailsListFinesMapClicked_Action", eventParams)
        }
    }

    @Analytics
    override fun reportMapOpeningError() {
        val eventParams = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.from(context).logEvent("MailsListFinesMapOpening_Error", eventParams)
        }
    }

    private fun isMapAvailable(meta: MailPaymentsMeta) =
            config.showBanner && !meta.latitude.isNullOrBlank() && !meta.longitude.isNullOrBlank()
}
