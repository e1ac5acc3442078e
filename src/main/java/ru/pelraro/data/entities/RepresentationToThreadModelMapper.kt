/*
 * Copies the five thread fields from a MailThreadRepresentation into a new ThreadModel one to one,
 * with no conversion or filtering.
 */
package ru.pelraro.data.entities

object RepresentationToThreadModelMapper {
    fun mapToThreadModel(representation: MailThreadRepresentation): ThreadModel =
        ThreadModel(
            mailThreadId =  representation.mailThreadId,
            subject = representation.subject,
            folderId = representation.folderId,
            isFlagged = representation.isFlagged,
            isUnread = representation.isUnread
        )
}
