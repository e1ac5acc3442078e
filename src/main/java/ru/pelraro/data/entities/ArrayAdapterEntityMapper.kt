/*
 * Wraps lists of profiles or aliases in adapter entities, one per element, keeping their order.
 */
package ru.pelraro.data.entities

object ArrayAdapterEntityMapper {

    fun mapProfiles(data: List<MailboxProfile>): List<ProfileArrayAdapterEntity> = data.map { element -> ProfileArrayAdapterEntity(element) }
    fun mapAliases(data: List<Alias>): List<AliasArrayAdapterEntity> = data.map { element -> AliasArrayAdapterEntity(element) }

}
