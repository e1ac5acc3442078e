/*
 * Contract between the taxi plate presenter and its view: the presenter reports availability and
 * reacts to show, map and call events, and drives the view through TaxiView callbacks.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import ru.pelraro.config.Configuration
import ru.pelraro.data.cmd.database.taxi.Address
import ru.pelraro.logic.content.MetaTaxi

interface TaxiPresenter {

    val isPlateAvailable: Boolean

    fun showPlate()
    fun handleMapClick()
    fun onTaxiRequested()

    interface TaxiView {
        fun showCallTaxiButton()
        fun showAddress(address: String)
        fun openTaxi(address: Address, taxi: MetaTaxi, config: Configuration.TaxiPlateConfig)
        fun openMarketApp(address: Address, taxi: MetaTaxi, config: Configuration.TaxiPlateConfig)
        fun openMap(taxi: MetaTaxi)
    }
}
