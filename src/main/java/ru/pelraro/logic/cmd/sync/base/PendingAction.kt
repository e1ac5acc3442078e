package ru.pelraro.logic.cmd.sync.base

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

/**
 * An action yields two commands: one for the mailbox and one that handles the stored pending
 * records.
 */
interface PendingAction {

    /**
     * Создаёт команду от которой требуется итоговая синхронизация(при существующей реализации в MailApp)
     * Команда может быть NULL, если ничего асинхронно делать не нужно
     */
    fun createMailboxCommand(context: Context, mailboxContext: MailboxContext): Command<*, *>?

    /**
     * Создаёт команду для обработки отложенных запросов(у сервера)
     */
    fun createCommand(context: Context) : Command<*, *>

}
