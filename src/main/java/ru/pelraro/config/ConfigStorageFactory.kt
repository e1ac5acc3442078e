/*
 * Declares factory methods for three configuration storages; only the network one takes input,
 * which is grouped in NetworkStorageParams.
 */
package ru.pelraro.config

import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.config.storage.ConfigurationStorage
import ru.pelraro.config.storage.LocalConfigurationStorage

interface ConfigStorageFactory {

    fun createAssetsStorage(): ConfigurationStorage
    fun createNetworkStorage(networkStorageParams: NetworkStorageParams): ConfigurationStorage
    fun createLocalStorage(): LocalConfigurationStorage

    /**
     * Carries the per-type outdating checkers, the segments, the behavior name and the current
     * Omicron version, hash and segment, any of which may be null.
     */
    data class NetworkStorageParams(
        val configOutdatingCheckers: Map<ConfigurationType, ConfigurationOutdatingChecker>,
        val segments: MutableList<String>,
        val behaviorName: String,
        val currentOmicronConfigVersion: String?,
        val currentOmicronConfigHash: String?,
        val currentOmicronSegment: String?
    )
}
