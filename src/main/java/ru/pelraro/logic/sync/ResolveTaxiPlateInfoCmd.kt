/*
 * Works out taxi plate info for one message through a chain of child commands, each queued only
 * after the previous one's outcome arrives in onExecuteCommand. The init block queues the
 * installed-app check and seeds result with every package marked NO_PLAY_MARKET. The app check
 * then replaces result and, if any app is accessible, queues the stored-address lookup. A missing
 * stored address starts geocoding, and a successful geocoding answer is saved locally and copied
 * into result.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.taxi.Address
import ru.pelraro.data.cmd.database.taxi.GetAddressCommand
import ru.pelraro.data.cmd.database.taxi.SaveAddressCommand
import ru.pelraro.data.cmd.server.AddressGeocodingRequestCommand
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.logic.plates.taxi.AppAccessibility
import ru.pelraro.logic.plates.taxi.Result
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.network.NetworkCommand

class ResolveTaxiPlateInfoCmd(
        private val mailboxContext: BaseMailboxContext,
        private val msgId: String,
        private val context: Context,
        private val addressTo: String,
        private val city: String,
        packageNames: LinkedHashMap<String, Boolean>
) : CommandGroup() {

    /**
     * The super call runs the child first, so data is that child's outcome; it is returned
     * unchanged after the branch below has updated result or queued a follow-up.
     */
    override fun <R> onExecuteCommand(command: Command<*, R>?, selector: ExecutorSelector?): R? {
        val data = super.onExecuteCommand(command, selector)
        when (command) {
            is CheckAppStatusCommand -> handleAppStatus(command)
            is GetAddressCommand -> {
                // Any other response shape or item type counts as no stored address and leads to
                // geocoding.
                val address = (data as? AsyncDbHandler.CommonResponse<*, *>)?.item as? Address
                if (address != null) {
                    result = (result as Result).copy(address = address)
                } else {
                    requestGeocoding()
                }
            }
            is AddressGeocodingRequestCommand -> {
                // On a failed request result keeps its null address and nothing more is queued.
                if (NetworkCommand.statusOK(data)) {
                    handleGeocodingResult(command)
                }
            }
        }
        return data
    }

    private fun requestGeocoding() {
        addCommand(AddressGeocodingRequestCommand(context, AddressGeocodingRequestCommand.Params(
                mailboxContext,
                addressTo,
                city)))
    }

    init {
        addCommand(CheckAppStatusCommand(context, packageNames))
        // This placeholder makes result a Result before any child completes, which the later `as
        // Result` copy calls rely on.
        result = Result(address = null, appsAccessibility = packageNames.mapValuesTo(LinkedHashMap()) { AppAccessibility.NO_PLAY_MARKET })
    }

    private fun handleAppStatus(command: CheckAppStatusCommand) {
        this.result = Result(address = null, appsAccessibility = command.result)
        // Example: if every value is NO_PLAY_MARKET, no address lookup is queued and address stays
        // null.
        if (command.result.values.any{ accessibility -> accessibility != AppAccessibility.NO_PLAY_MARKET }) {
            addCommand(GetAddressCommand(context, GetAddressCommand.Params(mailboxContext.profile.login, msgId)))
        }
    }

    private fun handleGeocodingResult(command: AddressGeocodingRequestCommand) {
        val address = ((command.result as CommandStatus<*>).data as AddressGeocodingRequestCommand.Address)
        val localAddress = Address(address.latitude, address.longitude, msgId, mailboxContext.profile.login)
        addCommand(SaveAddressCommand(context, localAddress))
        // result gets the address at once; it does not wait for the save to finish.
        result = (result as Result).copy(address = localAddress)
    }

}
