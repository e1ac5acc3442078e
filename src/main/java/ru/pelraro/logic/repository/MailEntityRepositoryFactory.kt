/*
 * Builds MailEntityRepository instances by wiring an access checker, a local repository, a network
 * strategy and a database strategy into MailEntityRepositoryImpl or SearchRepositoryImpl. The
 * offline-mode flag is read once from configuration when the factory is built. For folder-scoped
 * repositories it picks between reference-based and origin-based local storage and database
 * strategies. The thread-message and search repositories ignore the flag and use origin-based
 * storage. Each create call returns a new repository with new strategy objects, all sharing the
 * factory's context, data manager and accessor factory.
 */
package ru.pelraro.logic.repository

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.content.MailItemsHolder
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.impl.AccessorFactory
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.repository.local.CommonOriginLocalRepository
import ru.pelraro.logic.repository.local.CommonReferencesLocalRepository
import ru.pelraro.logic.repository.local.ConcreteOriginLocalRepository
import ru.pelraro.logic.repository.local.ConcreteReferencesLocalRepository
import ru.pelraro.logic.repository.local.LoadRepresentationRepository
import ru.pelraro.logic.repository.strategy.access.BaseLoadAccessChecker
import ru.pelraro.logic.repository.strategy.access.FolderLoadAccessChecker
import ru.pelraro.logic.repository.strategy.cache.MailEntitiesInFolderCacheLoadStrategy
import ru.pelraro.logic.repository.strategy.cache.MessagesInFolderCacheLoadStrategy
import ru.pelraro.logic.repository.strategy.cache.MessagesInThreadCacheLoadStrategy
import ru.pelraro.logic.repository.strategy.cache.SearchCacheLoadStrategy
import ru.pelraro.logic.repository.strategy.cache.ThreadsInFolderCacheLoadStrategy
import ru.pelraro.logic.repository.strategy.database.MailEntitiesInFolderDatabaseLoadStrategy
import ru.pelraro.logic.repository.strategy.database.MessagesInFolderDatabaseLoadStrategy
import ru.pelraro.logic.repository.strategy.database.MessagesInThreadDatabaseLoadStrategy
import ru.pelraro.logic.repository.strategy.database.ReferenceDatabaseLoadStrategy
import ru.pelraro.logic.repository.strategy.database.SearchDatabaseLoadStrategy
import ru.pelraro.logic.repository.strategy.database.ThreadsInFolderDatabaseLoadStrategy
import ru.pelraro.logic.repository.strategy.network.MailEntitiesInFolderNetworkLoadStrategy
import ru.pelraro.logic.repository.strategy.network.MessagesInFolderNetworkLoadStrategy
import ru.pelraro.logic.repository.strategy.network.MessagesInThreadNetworkLoadStrategy
import ru.pelraro.logic.repository.strategy.network.SearchNetworkLoadStrategy
import ru.pelraro.logic.repository.strategy.network.ThreadsInFolderNetworkLoadStrategy

/**
 * Holds no mutable state and derives only the offline-mode flag, so a configuration change made
 * after construction is not seen by this factory.
 */
class MailEntityRepositoryFactory(
    private val context: Context,
    private val dataManager: CommonDataManager,
    private val accessorFactory: AccessorFactory
) {

    // Chooses reference-based local storage over the origin-based one
    private val useReferences = ConfigurationRepository.from(context).configuration.isOfflineModeEnabled

    /**
     * Folder messages keyed by folder id, guarded by FolderLoadAccessChecker. In offline mode the
     * local side reads MailMessage references instead of running MessagesInFolderCacheLoadStrategy
     * over the origin accessor.
     */
    fun createMessagesRepository(): MailEntityRepository<Long, MailItemsHolder<MailMessage>> {
        return MailEntityRepositoryImpl(
            context,
            dataManager,
            FolderLoadAccessChecker(context, dataManager),
            if (useReferences) {
                ConcreteReferencesLocalRepository(context, dataManager, MailMessage::class.java)
            } else {
                ConcreteOriginLocalRepository(dataManager, accessorFactory, MessagesInFolderCacheLoadStrategy(dataManager))
            },
            MessagesInFolderNetworkLoadStrategy(context, dataManager),
            if (useReferences) {
                // In reference mode the same ReferenceDatabaseLoadStrategy type serves messages,
                // threads and mixed entities, and no entity class is passed to it.
                ReferenceDatabaseLoadStrategy(context)
            } else {
                MessagesInFolderDatabaseLoadStrategy(context)
            }
        )
    }

    /**
     * Same wiring as the messages repository, but for MailThreadRepresentation, using the
     * thread-specific cache, network and database strategies.
     */
    fun createThreadsRepository(): MailEntityRepository<Long, MailItemsHolder<MailThreadRepresentation>> {
        return MailEntityRepositoryImpl(
            context,
            dataManager,
            FolderLoadAccessChecker(context, dataManager),
            if (useReferences) {
                ConcreteReferencesLocalRepository(context, dataManager, MailThreadRepresentation::class.java)
            } else {
                ConcreteOriginLocalRepository(dataManager, accessorFactory, ThreadsInFolderCacheLoadStrategy(dataManager))
            },
            ThreadsInFolderNetworkLoadStrategy(context, dataManager),
            if (useReferences) {
                ReferenceDatabaseLoadStrategy(context)
            } else {
                ThreadsInFolderDatabaseLoadStrategy(context)
            }
        )
    }

    /**
     * Messages inside one thread, keyed by a String id. It ignores the offline-mode flag and uses
     * BaseLoadAccessChecker instead of the folder checker.
     */
    fun createMessagesInThreadRepository(): MailEntityRepository<String, MailItemsHolder<MailMessage>> {
        return MailEntityRepositoryImpl(
            context,
            dataManager,
            BaseLoadAccessChecker(context, dataManager),
            ConcreteOriginLocalRepository(dataManager, accessorFactory, MessagesInThreadCacheLoadStrategy(dataManager)),
            MessagesInThreadNetworkLoadStrategy(context, dataManager),
            MessagesInThreadDatabaseLoadStrategy(context)
        )
    }

    /**
     * Mixed list of messages and threads for a folder. threadsEnabled reaches only the origin
     * cache strategy and the non-reference database strategy, so in offline mode
     * CommonReferencesLocalRepository and ReferenceDatabaseLoadStrategy are built without it.
     */
    fun createEntitiesInFolderRepository(threadsEnabled: Boolean): MailEntityRepository<Long, List<MailListItem<*>>> {
        return MailEntityRepositoryImpl(
            context,
            dataManager,
            FolderLoadAccessChecker(context, dataManager),
            if (useReferences) {
                CommonReferencesLocalRepository(context, dataManager)
            } else {
                CommonOriginLocalRepository(dataManager, accessorFactory, MailEntitiesInFolderCacheLoadStrategy(context, dataManager, threadsEnabled))
            },

            MailEntitiesInFolderNetworkLoadStrategy(context, dataManager),
            if (useReferences) {
                ReferenceDatabaseLoadStrategy(context)
            } else {
                MailEntitiesInFolderDatabaseLoadStrategy(context, threadsEnabled)
            }
        )
    }

    /**
     * Search keyed by MailboxSearch goes through SearchRepositoryImpl, whose range load checks
     * access by profile only. Like the thread repository, it always uses origin-based storage.
     */
    fun createSearchRepository(): MailEntityRepository<MailboxSearch, MailItemsHolder<MailMessage>> {
        return SearchRepositoryImpl(
            context,
            dataManager,
            BaseLoadAccessChecker(context, dataManager),
            ConcreteOriginLocalRepository(dataManager, accessorFactory, SearchCacheLoadStrategy(dataManager)),
            SearchNetworkLoadStrategy(context, dataManager),
            SearchDatabaseLoadStrategy(context, dataManager)
        )
    }


    /**
     * Returns a LoadRepresentationRepository built only from the context, the data manager and a
     * BaseLoadAccessChecker, outside the MailEntityRepository wiring used above.
     */
    fun createLoadRepresentationRepository(): LoadRepresentationRepository {
        return LoadRepresentationRepository(context, dataManager, BaseLoadAccessChecker(context, dataManager))
    }

}
