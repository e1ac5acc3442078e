/*
 * Turns a DropCategoryParams request into a DropMailCategoryCommandGroup, passing only the mail id
 * and enabled flag along with both contexts.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.categories.DropMailCategoryCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class AddDropCategoriesFactory : AddActionFactory<DropCategoryParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: DropCategoryParams): Command<*, *> {
        return DropMailCategoryCommandGroup(context, mailboxContext, params.mailId, params.enabled)
    }
}
