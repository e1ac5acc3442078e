/*
 * Base for the database actions: each subclass gets typed DAOs for the mail tables from one
 * DatabaseDaoProvider. Every DAO is resolved lazily on first access and then cached for the
 * lifetime of that action instance, so an action pays only for the tables it touches. Protected
 * DAOs are meant for subclass queries. The private ones can be reached only from inside this
 * class.
 */
package ru.pelraro.data.cmd.database.action

import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.DatabaseDaoProvider
import ru.pelraro.data.entities.Attach
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.pushfilters.PushFilterActionEntity
import ru.pelraro.logic.pushfilters.PushFilterEntity

abstract class DatabaseAction(daoProvider: DatabaseDaoProvider) {

    /**
     * Keys are typed as Any, so callers pass id values in the form the entity mapping expects.
     */
    protected val messagesDao: Dao<MailMessage, Any> by lazy {
        daoProvider.getDao(MailMessage::class.java)
    }

    protected val threadsDao: Dao<MailThread, Any> by lazy {
        daoProvider.getDao(MailThread::class.java)
    }

    protected val threadRepresDao: Dao<MailThreadRepresentation, Any> by lazy {
        daoProvider.getDao(MailThreadRepresentation::class.java)
    }

    private val attachesDao by lazy {
        daoProvider.getDao(Attach::class.java)
    }

    protected val messageContentsDao: Dao<MailMessageContent, Any> by lazy {
        daoProvider.getDao(MailMessageContent::class.java)
    }

    private val foldersDao by lazy {
        daoProvider.getDao(MailBoxFolder::class.java)
    }

    private val pushFiltersDao by lazy {
        daoProvider.getDao(PushFilterEntity::class.java)
    }

    private val pushFilterActionsDao by lazy {
        daoProvider.getDao(PushFilterActionEntity::class.java)
    }

    /**
     * References link an entity (message, thread, meta thread) to a container such as a folder.
     * The clear and load actions use them to decide what is visible or orphaned.
     */
    protected val referencesDao: Dao<MailEntityReference, Any> by lazy {
        daoProvider.getDao(MailEntityReference::class.java)
    }

    protected val metaThreadsDao: Dao<MetaThread, Any> by lazy {
        daoProvider.getDao(MetaThread::class.java)
    }

}
