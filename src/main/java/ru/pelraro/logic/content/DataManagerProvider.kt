/*
 * Exposes a data manager to whoever implements this contract.
 */
package ru.pelraro.logic.content

interface DataManagerProvider {

    val dataManager: DataManager
}
