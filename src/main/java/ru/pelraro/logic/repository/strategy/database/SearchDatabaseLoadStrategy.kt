/*
 * Runs a local search through SearchLocalCommand, with the search object serving as the container
 * id. When the result arrives, it records the loaded count on that search object, stops the local
 * search performance trace and tells the data manager that the account's message resource changed.
 */
package ru.pelraro.logic.repository.strategy.database

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.SearchLocalCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor

class SearchDatabaseLoadStrategy(private val context: Context,
                                 private val dataManager: CommonDataManager) : DatabaseLoadStrategy<MailboxSearch> {
    override fun createCommand(params: LoadMailsParams<MailboxSearch>): Command<*, *> {
        return SearchLocalCommand(context, params)
    }

    override fun getContentTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message")
    }

    override fun handleResult(params: LoadMailsParams<MailboxSearch>, result: Any) {
        // The cast throws ClassCastException if the result is not a CommonResponse, so this method
        // must be given that type.
        val commonResponse = result as AsyncDbHandler.CommonResponse<*, *>
        // When the response has an exception, the previous loadedItemsCount stays; the trace stop
        // and the notification still run in either case.
        if (!commonResponse.hasException()) {
            params.containerId.loadedItemsCount = commonResponse.count
        }

        PerformanceMonitor.fromContext(context).searchLocalTrace.stop()
        dataManager.notifyResourceChanged(MailMessage.getContentUri(params.account))
    }
}
