/*
 * Loads one mail thread's summary as a ThreadModel after an access check against the current
 * mailbox profile. loadRepresentations picks one of two paths, chosen by a configuration flag. One
 * path asks the data manager for the thread's representations, and the callback builds the model
 * from the entry for the requested folder. The other path reads the folder's threads through a
 * cache strategy and maps the one whose id matches. Either way the result reaches the caller only
 * through Listener.onModelLoaded, and nothing is delivered when no entry matches.
 */
package ru.pelraro.logic.repository.local

import android.content.Context
import ru.pelraro.arbiter.SuccessObserver
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.RepresentationToThreadModelMapper
import ru.pelraro.data.entities.ThreadModel
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.SimpleCallback
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.strategy.access.LoadAccessChecker
import ru.pelraro.logic.repository.strategy.cache.MessagesInThreadCacheLoadStrategy
import ru.pelraro.logic.repository.strategy.cache.ThreadsInFolderCacheLoadStrategy
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "LoadRepresentationRepository", logLevel = Level.D)
class LoadRepresentationRepository(private val context: Context,
                                   private val dataManager: CommonDataManager,
                                   private val accessChecker: LoadAccessChecker<String>) {

    companion object {
        private val LOGGER = Log.getLog(LoadRepresentationRepository::class.java)
    }

    /**
     * Read once when the repository is constructed, so a later configuration change does not
     * switch paths for this instance.
     */
    private val useLegacyLoad = ConfigurationRepository.from(context).configuration.isOfflineModeEnabled
    private val threadsInFolderStrategy = ThreadsInFolderCacheLoadStrategy(dataManager)
    private val messagesInThreadStrategy = MessagesInThreadCacheLoadStrategy(dataManager)

    @Throws(AccessibilityException::class)
    fun loadRepresentations(accessHolder: AccessCallBackHolder, folderId: Long, threadId: String, listener: Listener) {
        val profile = dataManager.mailboxContext.profile
        // Throws AccessibilityException before any load starts, so on failure no listener callback
        // is made.
        accessChecker.checkAccess(accessHolder, profile)
        if (useLegacyLoad) {
            dataManager.loadThreadRepresentations(profile.login, threadId, LoadThreadRepresentationsCallback(listener, folderId))
        } else {
            // The result is observed on the main thread, so onModelLoaded is called there on this
            // path.
            threadsInFolderStrategy.loadFromCache(accessHolder, folderId, 0).observe(Schedulers.mainThread(),
                    object: SuccessObserver<List<MailThreadRepresentation>?>() {
                override fun onDone(representations: List<MailThreadRepresentation>?) {
                    // Matches on the thread id; a null list or no match means the listener is
                    // simply never called.
                    val representationModel = representations?.find { it.mailThread.id == threadId }
                    if (representationModel != null) {
                        listener.onModelLoaded(RepresentationToThreadModelMapper.mapToThreadModel(representationModel))
                    }
                }
            })
        }
    }

    @Throws(AccessibilityException::class)
    fun loadMessagesInThread(accessHolder: AccessCallBackHolder, threadId: String): Int {
        accessChecker.checkAccess(accessHolder, dataManager.mailboxContext.profile)
        return messagesInThreadStrategy.getItemsCount(accessHolder, threadId)
    }

    interface Listener {
        fun onModelLoaded(model: ThreadModel)
    }

    /**
     * Bridges the data manager's callback to Listener and keeps folderId to choose which of the
     * thread's representations becomes the model.
     */
    private class LoadThreadRepresentationsCallback(private val listener: Listener, private val folderId: Long)
        : SimpleCallback<DataManager.LoadThreadRepresentationsListener>() {
        override fun getValue(): DataManager.LoadThreadRepresentationsListener? = createListener()

        protected fun createListener(): DataManager.LoadThreadRepresentationsListener {
            return object : DataManager.LoadThreadRepresentationsListener {
                override fun onRepresentationsLoaded(representations: MutableList<out MailThreadRepresentation>) {
                    val builder = ThreadModel.Builder()
                    // Takes the first representation in the requested folder. For example, if the
                    // thread has entries in folders 1 and 5 and folderId is 5, the subject, unread
                    // state and ids come from the folder 5 entry.
                    val representationModel = representations.find { it.folderId == folderId }
                    if (representationModel != null) {
                        builder.mailThreadId = representationModel.mailThreadId
                        builder.subject = representationModel.subject
                        builder.folderId = representationModel.folderId
                        builder.isUnread = representationModel.isUnread
                        // Flagged is taken from all representations, not only the matched one, so
                        // a flag in folder 1 still marks the folder 5 model as flagged.
                        if (representations.any { it.flaggedCount > 0 }) {
                            builder.isFlagged = true
                        }
                        listener.onModelLoaded(builder.build())
                    }
                }

                /**
                 * A failure is only logged and the listener is not told.
                 */
                override fun onRepresentationsFailed() = LOGGER.e("Load thread representations was failed")
            }
        }
    }
}
