/*
 * Each strategy builds a load command from params, lists its content types and may handle the
 * command's result.
 */
package ru.pelraro.logic.repository.strategy.database

import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

interface DatabaseLoadStrategy<ID> {
    fun getContentTypes(): Array<String>
    fun createCommand(params: LoadMailsParams<ID>): Command<*, *>
    fun handleResult(params: LoadMailsParams<ID>, result: Any) = Unit
}
