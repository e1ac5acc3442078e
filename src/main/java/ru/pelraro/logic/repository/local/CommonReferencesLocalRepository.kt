package ru.pelraro.logic.repository.local

import android.content.Context
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.arbiter.SuccessObserver
import ru.pelraro.logic.cmd.LoadFolderContentFromReferencesCommand
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.LoadEntitiesListener
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.utils.Locator

/**
 * Reads the mixed list of a folder from the database references (the offline mode storage) of the
 * current account.
 */
class CommonReferencesLocalRepository(
    private val context: Context,
    private val dataManager: CommonDataManager
) : MailEntityLocalRepository<Long, List<MailListItem<*>>> {

    @Throws(AccessibilityException::class)
    override fun load(accessHolder: AccessCallBackHolder, threadId: Long, refresh: Boolean, count: Int,
                      listener: LoadEntitiesListener<List<MailListItem<*>>>) {
        loadFromReferences(context, dataManager, threadId, count) { result ->
            listener.onEntitiesLoaded(result.countOnServer.toLong(), result.items, refresh, result.listState)
        }
    }

    companion object {

        /**
         * Runs the references load for the current account and hands its result over on the main
         * thread; a failed load hands nothing over.
         */
        internal fun loadFromReferences(context: Context, dataManager: CommonDataManager, folderId: Long, count: Int,
                                        onLoaded: (LoadFolderContentFromReferencesCommand.Result) -> Unit) {
            val login = dataManager.mailboxContext.profile.login
            LoadFolderContentFromReferencesCommand(context, login, folderId, false, count)
                .execute(Locator.locate(context, RequestArbiter::class.java))
                .observe(Schedulers.mainThread(), object : SuccessObserver<Any?>() {
                    override fun onDone(result: Any?) {
                        if (result is LoadFolderContentFromReferencesCommand.Result) {
                            onLoaded(result)
                        }
                    }
                })
        }
    }
}
