/*
 * Builds address view models for one account from an RFC 822 address string, keeping only tokens
 * that have an address, an escaped name and a display name. The last flag of each model is true
 * only when debug logging is enabled and the account already has a notification filter row for
 * that sender. That check runs one count query per address. The list is returned in the command
 * base's common response.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.data.entities.LocalNotificationFilter
import ru.pelraro.ui.fragments.view.AddressViewModel
import ru.pelraro.utils.rfc822.Rfc822Tokenizer

class LoadAddressViewModelsDbCmd(context: Context, params: LoadAddressViewModelsDbCmd.Params)
    : DatabaseCommandBase<LoadAddressViewModelsDbCmd.Params, LocalNotificationFilter, Int>(context, LocalNotificationFilter::class.java, params) {

    override fun execute(dao: Dao<LocalNotificationFilter, Int>): AsyncDbHandler.CommonResponse<LocalNotificationFilter, Int> {
        val rfc822Tokens = Rfc822Tokenizer.parse(params.addresses)
        val configuration = ConfigurationRepositoryImpl.from(context).configuration
        // This is read once per run. When it is false, the && short-circuits, so no per-address
        // count query runs.
        val showAddFilter = configuration.isDebugLoggingEnabled
        val addressViewModels = rfc822Tokens
                .filter {
                    (it.address != null)
                            && (it.escapedName != null)
                            && (it.displayName != null)
                }
                .map {
                    AddressViewModel(
                            it.address,
                            it.escapedName,
                            it.displayName,
                            it.toString(),
                            showAddFilter && hasSenderInAccount(dao, it.address)
                    )
                }
        return AsyncDbHandler.CommonResponse(addressViewModels as List<LocalNotificationFilter>)
    }

    /**
     * Counts rows that match both account and sender. Any count above zero, including duplicate
     * rows, gives true.
     */
    private fun hasSenderInAccount(dao: Dao<LocalNotificationFilter, Int>, sender: String): Boolean {
        return dao.queryBuilder().where()
                .eq("account", params.account)
                .and()
                .eq("sender", sender)
                .countOf() > 0
    }

    data class Params(val account: String, val addresses: String)
}
