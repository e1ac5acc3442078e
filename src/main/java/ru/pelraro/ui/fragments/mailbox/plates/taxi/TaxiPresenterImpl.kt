/*
 * Drives the taxi plate shown for a mail message that carries taxi metadata. showPlate displays
 * the readable address and, when the message locale matches a plate config keyword, posts an event
 * that asks the data manager for app availability; its listener stores the returned Result in
 * updateResult, which may reveal the call button. onTaxiRequested posts a second event with the
 * same request, but its listener calls handleResult, which opens an installed taxi app or else its
 * market page. The stored result is shared between the two paths, and handleResult reads its
 * address.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import androidx.annotation.VisibleForTesting

import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.plates.taxi.AppAccessibility
import ru.pelraro.logic.plates.taxi.Result
import ru.pelraro.ui.fragments.mailbox.AccessPresenter
import ru.pelraro.ui.fragments.mailbox.AccessorComponent
import ru.pelraro.ui.fragments.mailbox.MailMessageContentProvider
import ru.pelraro.ui.fragments.mailbox.PresenterAccessEvent
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "TaxiPresenterImpl")
class TaxiPresenterImpl(private val dataManager: CommonDataManager,
                        private val view: TaxiPresenter.TaxiView,
                        private val configurationRepository: ConfigurationRepository,
                        private val accessorComponent: AccessorComponent,
                        private val errorDelegate: AccessibilityErrorDelegate,
                        private val contentProvider: MailMessageContentProvider,
                        private val analytics: TaxiAnalyticDelegate) : AccessPresenter, TaxiPresenter {

    /**
     * Read once at construction, unlike isPlateAvailable, which reads the configuration on every
     * call.
     */
    private val plateConfigs = configurationRepository.configuration.taxiPlateConfigs
    /**
     * Stays null until the first load reaches updateResult; only updateResult sets it.
     */
    private var result: Result? = null

    /**
     * Both getters assert that message content is non-null, so they must only be read while a
     * message is loaded.
     */
    private val metaTaxi: MetaTaxi
        get() = contentProvider.messageContent!!.taxiMeta

    private val messageId: String
        get() = contentProvider.messageContent!!.id

    override val isPlateAvailable: Boolean
        get() = contentProvider.messageContent?.taxiMeta != null && configurationRepository.configuration.isNotificationsEnabled

    override fun handleMapClick() {
        view.openMap(metaTaxi)
    }

    override fun onTaxiRequested() {
        // Queries app availability again so the choice in handleResult uses the current install
        // state rather than the stored one.
        accessorComponent.postEvent(CheckStillInstalledEvent(this, messageId, metaTaxi, buildPackageMap()))
    }

    @VisibleForTesting
    protected fun updateResult(result: Result) {
        this.result = result
        refreshView()
    }

    @VisibleForTesting
    protected fun handleResult(result: Result) {
        // An installed app takes priority: if one package is APP_INSTALLED and another is
        // GO_TO_MARKET for the same locale, the installed one opens.
        val packageName = findInstalledPackage(result)
        if (packageName != null) {
            analytics.trackTaxiClick(dataManager.application)
            // The address comes from the stored result, not the argument, so an earlier
            // updateResult must have stored one or this throws.
            view.openTaxi(this.result?.address!!, metaTaxi, findPlateConfig(packageName))
        } else {
            val marketPackageName = findGoToMarketPackage(result)
            // With neither an installed nor a market-eligible package, the request does nothing.
            if (marketPackageName != null) {
                analytics.trackMarketClick(dataManager.application)
                view.openMarketApp(this.result?.address!!, metaTaxi, findPlateConfig(marketPackageName))
            }
        }
    }

    private fun refreshView() {
        // This only shows the button and never hides it, so a later result without a match leaves
        // it visible.
        result?.let { result ->
            if (result.hasAddress()) {
                if (findInstalledPackage(result) != null || findGoToMarketPackage(result) != null) {
                    view.showCallTaxiButton()
                }
            }
        }
    }

    override fun showPlate() {
        view.showAddress(metaTaxi.readableAddress)
        // Loading is skipped when no plate config lists the message locale among its keywords.
        if (isLocaleSupported()) {
            loadTaxiAddresses()
        }
    }

    private fun isLocaleSupported() = plateConfigs.any {
        it.keywords.contains(metaTaxi.locale)
    }

    private fun loadTaxiAddresses() =
            accessorComponent.postEvent(LoadTaxiAddressesEvent(this, messageId, metaTaxi, buildPackageMap()))

    // package name -> whether an order URL template is configured for it
    private fun buildPackageMap() = linkedMapOf(
            *plateConfigs.map { it.url to it.title.isNotEmpty() }.toTypedArray()
    )

    override fun getErrorDelegate(): AccessibilityErrorDelegate = errorDelegate

    override fun getAccessorComponent(): AccessorComponent = accessorComponent

    /**
     * first throws if no config has this package as its url.
     */
    private fun findPlateConfig(packageName: String) = plateConfigs.first {
        it.url == packageName
    }

    /**
     * Returns the first matching entry in map iteration order; the locale check drops packages
     * whose own config does not list the message locale.
     */
    private fun findInstalledPackage(result: Result) = result.appsAccessibility.entries
            .find {
                it.value == AppAccessibility.APP_INSTALLED &&
                        findPlateConfig(it.key).keywords.contains(metaTaxi.locale)
            }?.key

    private fun findGoToMarketPackage(result: Result) = result.appsAccessibility.entries
            .find {
                it.value == AppAccessibility.GO_TO_MARKET &&
                        findPlateConfig(it.key).keywords.contains(metaTaxi.locale)
            }?.key

    // Loads taxi addresses and stores the result for the plate
    private class LoadTaxiAddressesEvent(presenter: TaxiPresenterImpl,
                                 private val msgId: String,
                                 private val mMetaTaxi: MetaTaxi,
                                 private val mPackageNames: LinkedHashMap<String, Boolean>)
        : PresenterAccessEvent<TaxiPresenterImpl, DataManager.TaxiAddressesListener>(presenter) {

        /**
         * Routes the loaded result into updateResult, which stores it and refreshes the button.
         */
        override fun getCallHandler(owner: TaxiPresenterImpl): DataManager.TaxiAddressesListener {
            return DataManager.TaxiAddressesListener {
                result -> owner.updateResult(result)
            }
        }

        override fun access(holder: AccessCallBackHolder) {
            // Both event classes make this same data manager call and differ only in the listener
            // they return.
            ownerOrThrow.dataManager.loadTaxiAddresses(mPackageNames, msgId, mMetaTaxi, this)
        }
    }

    // Reloads the app state before opening the taxi app or the market
    private class CheckStillInstalledEvent(presenter: TaxiPresenterImpl,
                                 private val msgId: String,
                                 private val mMetaTaxi: MetaTaxi,
                                 private val mPackageNames: LinkedHashMap<String, Boolean>)
        : PresenterAccessEvent<TaxiPresenterImpl, DataManager.TaxiAddressesListener>(presenter) {

        /**
         * Acts on the fresh result at once, without storing it in the presenter.
         */
        override fun getCallHandler(owner: TaxiPresenterImpl): DataManager.TaxiAddressesListener {
            return DataManager.TaxiAddressesListener {
                result -> owner.handleResult(result)
            }
        }

        override fun access(holder: AccessCallBackHolder) {
            ownerOrThrow.dataManager.loadTaxiAddresses(mPackageNames, msgId, mMetaTaxi, this)
        }
    }
}
