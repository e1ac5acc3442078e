/*
 * Declares the two-step contract for network load strategies: buildSyncCommand produces the sync
 * command for LoadMailsParams keyed by ID, and onLoadResult handles the finished command with
 * params and forceSync.
 */
package ru.pelraro.logic.repository.strategy.network

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.mailbox.cmd.Command

/**
 * Strategy for choose proper cmd according to ContainerId type:
 *  - Folder
 *  - Thread
 *  - Search
 *  - ...
 */
interface NetworkLoadStrategy<ID> {
    fun buildSyncCommand(params: LoadMailsParams<ID>,
                         requestInitiator: RequestInitiator, forceSync: Boolean): SyncMailItemsCommand<*, *, *>

    fun onLoadResult(params: LoadMailsParams<ID>,
                     cmd: Command<*, *>,
                     forceSync: Boolean)
}
