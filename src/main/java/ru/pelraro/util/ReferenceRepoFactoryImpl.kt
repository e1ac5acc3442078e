/*
 * Picks the repository implementation from a flag fixed at construction: the DAO-backed
 * implementation when true, or a stub that takes no DAO provider when false.
 */
package ru.pelraro.util

import ru.pelraro.data.cmd.database.DatabaseDaoProvider
import ru.pelraro.data.cmd.database.MailEntityReferenceRepository
import ru.pelraro.data.cmd.database.MailEntityReferenceRepositoryImpl
import ru.pelraro.data.cmd.database.MailEntityReferenceRepositoryStub

class ReferenceRepoFactoryImpl(private val useRealRepository: Boolean) : ReferenceRepoFactory {
    override fun createRepository(daoProvider: DatabaseDaoProvider): MailEntityReferenceRepository {
        return if (useRealRepository)
            MailEntityReferenceRepositoryImpl(daoProvider)
        else MailEntityReferenceRepositoryStub()
    }
}
