/*
 * Merges a chunk of mail entity references for one folder of an account into the database, then
 * stores the matching list items and removes entities that no reference points to any more.
 * createDelegate wires a reference merger delegate to a listener built from the messages merger
 * delegate and a load action. execute runs the base merge before the insert and cleanup steps.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import ru.pelraro.data.cmd.database.action.ClearUnreferredMailEntitiesDbAction
import ru.pelraro.data.cmd.database.action.InsertMailEntitiesDbAction
import ru.pelraro.data.cmd.database.action.LoadEntitiesInFolderFromReferencesDbAction
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.ContentMerger
import ru.pelraro.logic.content.DbEntityReferenceMergeListener
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.util.log.Log

class MergeMailEntityReference(context: Context, private val params: Params) : MergeChunkToDb<MergeMailEntityReference.Params, MailEntityReference, String>(context, MailEntityReference::class.java, params) {
    /**
     * Assigned only in createDelegate; reading mergeLog before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var observableMessagesMergerDelegate: ObservableMessagesMergerDelegate

    /**
     * items are the references to merge; entities are the list items inserted after the merge and
     * also handed to the merge listener.
     */
    class Params(items: List<MailEntityReference>,
                 val entities: List<MailListItem<*>>,
                 accountName: String, val folderId: Long,
                 isMarkUnReadInnerCall: Boolean,
                 loadChunks: Boolean) : MergeChunkToDb.Params<MailEntityReference>(items, accountName, isMarkUnReadInnerCall, loadChunks, null, null)

    override fun createDelegate(dao: Dao<MailEntityReference, String>): ContentMerger.ContentMergerDelegate<String, MailEntityReference> {
        /**
         * Limits the merge to references of this account and folder.
         */
        val query = MailEntityReferenceInFolderMergerQuery(params.account, params.folderId, false)
        observableMessagesMergerDelegate = MessagesMergerDelegateCreator().createDelegate(
                getDao(MailMessage::class.java),
                getDao(MailMessageContent::class.java),
                getDao(MailThreadRepresentation::class.java),
                getDao(MailThread::class.java),
                params.account,
                params.folderId
        )
        val loadEntitiesInFolderFromReferencesAction = LoadEntitiesInFolderFromReferencesDbAction(databaseDaoProvider)
        val referenceMergeListener = DbEntityReferenceMergeListener(
                observableMessagesMergerDelegate,
                loadEntitiesInFolderFromReferencesAction,
                params.account, params.entities
        )
        return MailEntityReferenceMergerDelegate(dao, query, referenceMergeListener)
    }

    override fun execute(dao: Dao<MailEntityReference, String>): AsyncDbHandler.CommonResponse<MailEntityReference, String> {
        // The base result is not checked: insertion and cleanup run after it regardless, and it is
        // returned only if both succeed.
        val result = super.execute(dao)
        try {
            val inserted = InsertMailEntitiesDbAction(databaseDaoProvider).insertEntities(params.entities)
            LOG.d("Inserted $inserted entities")
        } catch (e: SQLException) {
            LOG.d("Unable to insert entities", e)
            // A failed insert returns the exception in the response and skips the cleanup.
            return AsyncDbHandler.CommonResponse(e)
        }

        try {
            val clearUnreferredMailEntitiesAction = ClearUnreferredMailEntitiesDbAction(databaseDaoProvider)
            // Runs last, after the base merge and the insert, and only for this command's account.
            val entitiesCleaned = clearUnreferredMailEntitiesAction.deleteUnreferred(params.account, false)
            LOG.d("Cleaned $entitiesCleaned unreferred entities")
        } catch (e: SQLException) {
            LOG.e("Unable to clean up unreferred mail entities", e)
            return AsyncDbHandler.CommonResponse(e)
        }
        return result
    }

    /**
     * Exposes the events recorded by the messages merger delegate created for this command.
     */
    val mergeLog: List<MergeEvent<MailMessage>>
            get() = observableMessagesMergerDelegate.events

    private companion object {
        private val LOG = Log.getLog(MergeMailEntityReference::class.java)
    }
}
