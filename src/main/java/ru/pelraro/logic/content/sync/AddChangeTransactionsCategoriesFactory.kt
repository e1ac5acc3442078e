/*
 * Turns a ChangeMailCategoryParams request into a ChangeTransactionCategoryCommandGroup, unpacking
 * it as mail id, category and enabled flag, an order unlike the parameter class's own field order.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.categories.ChangeTransactionCategoryCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class AddChangeTransactionsCategoriesFactory : AddActionFactory<ChangeMailCategoryParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: ChangeMailCategoryParams): Command<*, *> {
        return ChangeTransactionCategoryCommandGroup(context, mailboxContext, params.mailId, params.category, params.enabled)
    }

}
