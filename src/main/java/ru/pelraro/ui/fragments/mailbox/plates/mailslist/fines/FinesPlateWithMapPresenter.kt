/*
 * Adds map URL building, map clicks and map error reporting to the fines plate contract, plus a
 * view that opens geo URLs.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

interface FinesPlateWithMapPresenter: FinesPlatePresenter {

    fun buildMapUrl(width: Int, height: Int): String
    fun onMapClicked(geoUrl: String)
    fun reportMapOpeningError()
    fun buildGeoUrl(): String

    interface View: FinesPlatePresenter.View {
        fun openGeoUrl(geoUrl: String)
    }
}
