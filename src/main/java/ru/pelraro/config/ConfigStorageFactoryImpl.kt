/*
 * Implements ConfigStorageFactory by building a new storage object on each call, each one bound to
 * the Context given at construction. The interface methods delegate to public new* methods that
 * return the concrete classes. Code holding this implementation can therefore use the concrete
 * types without casting.
 */
package ru.pelraro.config

import android.content.Context
import ru.pelraro.config.storage.AssetsConfigurationStorage
import ru.pelraro.config.storage.ConfigurationStorage
import ru.pelraro.config.storage.LocalConfigurationStorage
import ru.pelraro.config.storage.LocalConfigurationStorageImpl
import ru.pelraro.config.storage.NetworkConfigurationStorageImpl

internal class ConfigStorageFactoryImpl(private val context: Context) : ConfigStorageFactory {

    override fun createAssetsStorage(): ConfigurationStorage {
        return newAssetsStorage()
    }

    override fun createNetworkStorage(networkStorageParams: ConfigStorageFactory.NetworkStorageParams): ConfigurationStorage {
        return newNetworkStorage(networkStorageParams)
    }

    override fun createLocalStorage(): LocalConfigurationStorage {
        return newLocalStorage()
    }

    /**
     * Nothing is cached: two calls give two separate instances reading the same Context.
     */
    fun newAssetsStorage(): AssetsConfigurationStorage = AssetsConfigurationStorage(context)

    fun newLocalStorage(): LocalConfigurationStorageImpl = LocalConfigurationStorageImpl(context)

    fun newNetworkStorage(networkStorageParams: ConfigStorageFactory.NetworkStorageParams): NetworkConfigurationStorageImpl =
        NetworkConfigurationStorageImpl(context, networkStorageParams)
}
